/*
 * Requests a terminal's track between a begin time and an end time through
 * NetworkModel.loadDataFromServer. On code 0 it passes the result list to the handler; on a
 * transport error or a non-zero code it calls onLocusError. The user key is read once, at
 * construction.
 */
package com.selravan.kids.mvp.map;

import com.android.volley.VolleyError;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.LocusParams;
import com.selravan.kids.network.socket.response.LocusResult;

public class LocusModel extends NetworkModel implements ILocusModel{

    private final String userkey;

    public LocusModel() {
        userkey = new AppDefault().getUserkey();
    }

    @Override
    public void locus(String terminal,String beginTime,String endTime,int appVersion, final LocusEventHandler handler) {
        LocusParams params = new LocusParams(userkey, terminal, beginTime, endTime, appVersion);
        this.loadDataFromServer(new SocketRequest(params, new NetworkListener<LocusResult>() {
            @Override
            public void onError(VolleyError error) {
                handler.onLocusError();
            }

            @Override
            public void onSuccess(LocusResult response) {
                // Code 0 with an empty list still counts as success here, whereas LocationModel
                // treats an empty list as an error.
                if (response.code == 0) {
                    handler.onLocusSuccess(response.result);
                } else {
                    handler.onLocusError();
                }
            }
        }));
    }
}
