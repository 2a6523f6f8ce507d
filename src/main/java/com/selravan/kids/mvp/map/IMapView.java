package com.selravan.kids.mvp.map;

import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.LocusResult;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The map screen as MapPresenter sees it. showLocation, setLocationEnable, showToast and
 * updateLastLocation are called from timer, io and socket threads.
 */
public interface IMapView {
    void setLocationEnable(boolean enable);

    void showLocus(List<LocusResult.Data> locusData);

    void updatePhoneLocation(LatLng latLng);

    void showLocation(LocationResult.Data data);

    void showToast(int resId);

    /**
     * @param datetime yyyyMMddHHmmss, or null to keep the stored time
     * @param close true redraws the last fix, false only updates the time shown
     */
    void updateLastLocation(String datetime, boolean close);
}
