/*
 * Fetches blood history by wrapping the four arguments in a GetBloodHistoryParams and sending it
 * through the application-wide network client's socket request.
 */
package com.selravan.kids.ui.bloodMon.history;

import com.selravan.kids.baseNew.SimpleModel;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.networknew.http.request.GetBloodHistoryParams;
import com.selravan.kids.networknew.http.response.GetBloodHistoryResult;
import com.selravan.kids.util.ThreadTransformer;

import io.reactivex.Observable;

import org.androidannotations.annotations.EBean;

@EBean
public class HistoryFragmentModelImp extends SimpleModel implements HistoryFragmentModel {
    @Override
    public Observable<GetBloodHistoryResult> getHistory(String userkey, String terminalid, String date,String flag) {
        // The reply is typed to GetBloodHistoryResult and passed through ThreadTransformer here,
        // so callers subscribe to the stream without composing it themselves.
        return MyApplication.getInstance().getNetworkClient()
                .socketRequest(GetBloodHistoryResult.class, new GetBloodHistoryParams(userkey,terminalid,date,flag))
                .compose(new ThreadTransformer<GetBloodHistoryResult>());
    }

}
