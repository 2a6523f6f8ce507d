package com.selravan.kids.mvp.reai;

import com.selravan.kids.mvp.location.LocationCallBack;
import com.selravan.kids.mvp.location.MyLocationClient;
import com.selravan.kids.network.socket.response.LocationResult;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Single that succeeds with a fixed status text when the callback reports error code 102. Any
 * other code ends it with onError(null).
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
