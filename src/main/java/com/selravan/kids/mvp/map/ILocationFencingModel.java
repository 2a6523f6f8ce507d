package com.selravan.kids.mvp.map;

import com.selravan.kids.network.socket.response.LocationResult;

import rx.Observable;

/**
 * The main screens' feed of the shown watch: its fixes (for the address) and a status text or
 * fence name.
 */
public interface ILocationFencingModel {
    Observable<LocationResult.Data> addressChange();

    Observable<String> locationChange(String terminalid);

    void start();

    void stop();

    void reStart();
}
