package com.selravan.kids.mvp.reai;

import com.selravan.kids.mvp.location.LocationCallBack;
import com.selravan.kids.mvp.location.MyLocationClient;
import com.selravan.kids.network.socket.response.LocationResult;

import java.io.IOException;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Single that succeeds with a fixed status text when the callback reports error code 102. Codes 1
 * (no connection) and 2 (time limit) end it with an IOException; any other code ends it with
 * onError(null).
 */
public class SyncTimeObservable implements Single.OnSubscribe<String> {

    private String terminalid;
    private String userkey;
    private String userid;

    public SyncTimeObservable(String terminalid, String userkey, String userid) {
        this.terminalid = terminalid;
        this.userkey = userkey;
        this.userid = userid;
    }

    @Override
    public void call(final SingleSubscriber<? super String> singleSubscriber) {
        LocationCallBack callBack = new LocationCallBack() {

            @Override
            public void onReceiveLocation(int errorCode, LocationResult.Data data) {
                if (errorCode == 102) {
                    singleSubscriber.onSuccess("已关机");
                } else if (errorCode == 1 || errorCode == 2) {
                    singleSubscriber.onError(new IOException("time not synced, code " + errorCode));
                } else {
                    singleSubscriber.onError(null);
                }
                // Runs after every callback, so only the first result reaches the subscriber.
                singleSubscriber.unsubscribe();
            }
        };
        MyLocationClient.syncTime(callBack, userkey, userid, terminalid);
    }
}
