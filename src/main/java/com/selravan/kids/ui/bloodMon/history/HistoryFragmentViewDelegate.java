/*
 * Declares what HistoryFragment needs from its delegate: type, terminal and model during onCreate,
 * a ready list through refishData, a reload on the update event, and a Date change.
 */
package com.selravan.kids.ui.bloodMon.history;

import com.selravan.kids.baseNew.ViewDelegate;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.networknew.http.response.GetBloodHistoryResult;

import java.util.Date;
import java.util.List;

public interface HistoryFragmentViewDelegate extends ViewDelegate {
    void bindModel(HistoryFragmentModel model);
    void setType(int type);
    void setTerminal(TerminallistResult.Terminal terminal);


    void refishData(List<GetBloodHistoryResult.Result> results);

    void refishHistory();

    void dateChange(Date date);
}
