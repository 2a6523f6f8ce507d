/*
 * Declares the fetch of one blood history result as an Observable, keyed by user, terminal, date
 * and flag.
 */
package com.selravan.kids.ui.bloodMon.history;

import com.selravan.kids.baseNew.Model;
import com.selravan.kids.networknew.http.response.GetBloodHistoryResult;

import io.reactivex.Observable;

public interface HistoryFragmentModel extends Model {
    Observable<GetBloodHistoryResult> getHistory(String userkey, String terminalid, String date,String flag);
}
