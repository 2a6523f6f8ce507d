/*
 * Fetches a terminal's current location over the socket network, either blocking with location or
 * asynchronously with locationSync through NetworkModel.loadDataFromServer. Both use only the
 * first entry of the result list and copy origilat and origilng into the google fields before
 * returning it. The user key is read once, at construction.
 */
package com.selravan.kids.mvp.map;

import com.android.volley.VolleyError;
import com.android.volley.socket.SocketClient;
import com.android.volley.socket.SocketNetwork;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.Parser;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.LocationParams;
import com.selravan.kids.network.socket.response.LocationResult;

import common.utils.MyLogger;
import common.utils.NetUtil;

public class LocationModel extends NetworkModel implements ILocationModel {
    private final String userkey;
    private final SocketNetwork socketNetwork;

    public LocationModel() {
        userkey = new AppDefault().getUserkey();
        socketNetwork = SocketClient.initSocketNetwork(MyApplication.getInstance());
    }

    /**
     * Runs the request synchronously in the calling thread. It returns null when offline, on any
     * exception, on a non-zero code, or on an empty result list.
     */
    @Override
    public LocationResult.Data location(String terminal) {
        if (NetUtil.checkNet(MyApplication.getInstance())) {
            LocationParams params = new LocationParams(userkey, terminal);
            try {
                // The listener is null because the raw response is parsed here directly with
                // Parser.parse.
                LocationResult locationResult = Parser.parse(socketNetwork.performRequest(new SocketRequest<>(params, null)),
                        LocationResult.class);
                MyLogger.kLog().i("locationResult_1");
                if (locationResult.code == 0 && locationResult.result.size() != 0) {
                    locationResult.result.get(0).googleLat = locationResult.result.get(0).origilat;
                    locationResult.result.get(0).googleLng = locationResult.result.get(0).origilng;
                    return locationResult.result.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * There is no network check here. A transport error, a non-zero code and an empty list all go
     * to onLocationError.
     */
    @Override
    public void locationSync(String terminal, final LocationEventHandler handler) {
        LocationParams params = new LocationParams(userkey, terminal);
        this.loadDataFromServer(new SocketRequest(params, new NetworkListener<LocationResult>() {
            @Override
            public void onError(VolleyError error) {
                handler.onLocationError();
            }

            @Override
            public void onSuccess(LocationResult response) {
                if (response.code == 0 && response.result.size() != 0) {
                    response.result.get(0).googleLat = response.result.get(0).origilat;
                    response.result.get(0).googleLng = response.result.get(0).origilng;
                    handler.onLocationSyncSuccess(response.result.get(0));
                } else {
                    handler.onLocationError();
                }
            }
        }));
    }
}
