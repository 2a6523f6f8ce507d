/*
 * Builds the request parameters for the heart-rate settings fetch, the settings update and the
 * history query, and passes each one to the inherited loadDataFromServer. Each listener reports
 * back to the IHeartRateHandler it was given. The fetch and query paths also cache successful
 * results per terminal through TerminalDefault. The update path does not.
 */
package com.selravan.kids.mvp.heartrate;

import com.android.volley.VolleyError;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.HeartRateModeQueryParams;
import com.selravan.kids.network.socket.request.HeartRateModeUpdateParams;
import com.selravan.kids.network.socket.request.HeartRateQueryParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;

/**
 * Each call sends one socket request. Code 0 passes the result to the handler and any other code
 * goes to handler.error. Transport failures are printed and go to handler.error with code -1.
 */
public class HeartRateModel extends NetworkModel implements IHeartRateModel {

    @Override
    public void getHeartRateSettings(String userkey, final String terminalid, final IHeartRateHandler handler) {
        HeartRateModeQueryParams params = new HeartRateModeQueryParams(userkey, terminalid);
        loadDataFromServer(new SocketRequest(params, new NetworkListener<HeartRateModeQueryResult>() {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The -1 code tells callers that the request failed in transport, not that the
                // server rejected it.
                handler.error(-1, error.getMessage());
            }

            @Override
            public void onSuccess(HeartRateModeQueryResult response) {
                if (response.code == 0) {
                    // The handler is notified before the settings are cached, so the per-terminal
                    // cache is written after the view has already updated.
                    handler.getHeartRateSttingsSuccess(response.result);
                    //缓存
                    new TerminalDefault(terminalid).setHeartRateSettings(response.result);
                }
                //错误处理
                else {
                    handler.error(response.code, response.desc);
                }
            }
        }));
    }

    @Override
    public void updateHeartRateSettings(String userkey, final String terminalid, HeartRateModeQueryResult.Result settings, final IHeartRateHandler handler) {
        // Only btime, etime, mode and heartrateopen are sent, and settings must be non-null or
        // this line throws before any request goes out.
        HeartRateModeUpdateParams params = new HeartRateModeUpdateParams(userkey, terminalid, settings.btime, settings.etime,
                settings.mode, settings.heartrateopen);
        loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                handler.error(-1, error.getMessage());
            }

            @Override
            public void onSuccess(BasicResult response) {
                if (response.code == 0) {
                    // A successful update leaves the TerminalDefault cache as it was; only
                    // getHeartRateSettings refreshes the cached settings.
                    handler.setHeartRateSttingsSuccess();
                }
                //错误处理
                else {
                    handler.error(response.code, response.desc);
                }
            }
        }));

    }

    @Override
    public void queryHeartRate(String userkey, final String terminalid, String date, final IHeartRateHandler handler) {
        HeartRateQueryParams params = new HeartRateQueryParams(userkey, terminalid, date);
        loadDataFromServer(new SocketRequest(params, new NetworkListener<HeartRateQueryResult>() {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                handler.error(-1, error.getMessage());
            }

            @Override
            public void onSuccess(HeartRateQueryResult response) {
                if (response.code == 0) {
                    handler.queryHeartRateSuccess(response.result);
                    //缓存
                    new TerminalDefault(terminalid).setHeartRateList(response);
                }
                //错误处理
                else {
                    handler.error(response.code, response.desc);
                }

            }
        }));
    }
}
