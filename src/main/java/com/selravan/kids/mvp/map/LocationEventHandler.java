/*
 * Receives the answer of ILocationModel.locationSync: a fix, or an error.
 */
package com.selravan.kids.mvp.map;

import com.selravan.kids.network.socket.response.LocationResult;

public interface LocationEventHandler {
    void onLocationSyncSuccess(LocationResult.Data data);

    void onLocationError();
}
