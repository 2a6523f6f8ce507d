package com.selravan.kids.mvp.map;

import com.selravan.kids.network.socket.response.LocationResult;

/**
 * A watch's latest position.
 */
public interface ILocationModel {
    /**
     * Blocking; null when there is no network, no fix or the request fails.
     */
    LocationResult.Data location(String terminalid);

    void locationSync(String terminalid, LocationEventHandler handler);

    void onStop();
}
