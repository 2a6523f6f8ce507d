/*
 * Opens a socket exchange with the server for either a location request or a time sync. Each
 * payload is JSON-encoded together with a heartbeat message and passed to a SendRunnable, which
 * runs through NetUtil.execute. If there is no network, the callback receives code 1 with null
 * data right away, and no socket work starts.
 */
package com.selravan.kids.mvp.location;

import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.request.HeartParams;
import com.selravan.kids.network.socket.request.LocationActiveParams;
import com.selravan.kids.network.socket.request.SyncTimeParams;

import common.utils.GsonFactory;
import common.utils.NetUtil;

public class MyLocationClient {

    /**
     * Private constructor, because callers use only the static entry points.
     */
    private MyLocationClient() {

    }

    public static void requestLocation(LocationCallBack callBack, String userKey, String userId, String terminalId) {
        if (NetUtil.checkNet(MyApplication.getInstance())) {
            String locationParams = GsonFactory.newInstance().toJson(new LocationActiveParams(userKey, userId, terminalId));
            // The heartbeat is serialized once here so SendRunnable can resend the same string
            // every 25 seconds while it waits for replies.
            String heartParams = GsonFactory.newInstance().toJson(new HeartParams(userKey, userId));
            NetUtil.execute(new SendRunnable(locationParams, callBack, heartParams));
        } else {
            callBack.onReceiveLocation(1, null); // no network
        }
    }

    public static void syncTime(LocationCallBack callBack, String userKey, String userId, String terminalId) {
        if (NetUtil.checkNet(MyApplication.getInstance())) {
            // Follows the same path as requestLocation and differs only in the request payload, so
            // time-sync replies pass through the same receive loop and callback codes.
            String params = GsonFactory.newInstance().toJson(new SyncTimeParams(userKey, userId, terminalId));
            String heart = GsonFactory.newInstance().toJson(new HeartParams(userKey, userId));
            NetUtil.execute(new SendRunnable(params, callBack, heart));
        } else {
            callBack.onReceiveLocation(1, null); // no network
        }
    }


}
