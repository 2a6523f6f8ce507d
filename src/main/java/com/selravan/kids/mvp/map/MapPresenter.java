/*
 * Drives a map screen for one terminal: it polls the terminal's position, plays back a stored
 * track for a time range, asks the terminal to report its position on demand, and follows the
 * phone's own location. The view is held between attachView and detachView, and the callbacks
 * check it for null because results can arrive after detachment. startTrack and stopTrack start
 * and stop a timer, an Rx polling stream and phone location updates together. The isPlayingLocus
 * flag keeps live positions off the map while a track is shown, and locationActiveRunning keeps a
 * second on-demand request from starting while one is outstanding.
 */
package com.selravan.kids.mvp.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;

import com.selravan.kids.R;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.TerminalConfig;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.mvp.Presenter;
import com.selravan.kids.mvp.location.LocationCallBack;
import com.selravan.kids.mvp.location.MyLocationClient;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.LocusResult;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the presenter for IMapView, as the callback target of both models and MyLocationClient,
 * and as the platform LocationListener for the phone's own position.
 */
public class MapPresenter extends LocationCallBack implements Presenter<IMapView>, LocationEventHandler, LocusEventHandler, LocationListener {
    String terminalid;
    IMapView view;
    Timer timer;
    ILocationModel locationModel;
    ILocusModel locusModel;
    private Subscription subscription;
    private final String userid;
    private final String userkey;
    /**
     * Last value the fast poll saw, kept so that a report with the same datetime is not drawn
     * twice.
     */
    private LocationResult.Data preLocation;
    private boolean locationActiveRunning;
    /**
     * Set once a track is shown and cleared by the on-demand result codes 1, 2, 102 and 200; while
     * set, location() returns null and showLocation does nothing.
     */
    boolean isPlayingLocus;

    private boolean needSyncTime = true;
    /**
     * Static, so the five-second throttle in the static syncTime is shared by every presenter
     * instance.
     */
    private static long lastSyncTimeMillis;
    LocationManager locationManager;
    private final AppDefault appDefault;
    private Subscription locusSubscription;
    /**
     * Set by stopLocationActive so that onReceiveLocation ignores results that arrive late.
     */
    private boolean isStop;
    private boolean locusRequestRunning;

    public MapPresenter(String terminalid, boolean needSyncTime) {
        this.terminalid = terminalid;
        this.needSyncTime = needSyncTime;
        locationModel = new LocationModel();
        locusModel = new LocusModel();
        appDefault = new AppDefault();
        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();
        locationManager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void attachView(IMapView view) {
        this.view = view;
        if (locusSubscription != null && !locusSubscription.isUnsubscribed()) {
            locusSubscription.unsubscribe();
        }
    }

    @Override
    public void detachView() {
        view = null;
        this.invalidate();
    }

    public void onStop() {
        locationModel.onStop();
        locusModel.onStop();
    }

    public void locationSync() {
        locationModel.locationSync(terminalid, this);
    }

    @Override
    public void onLocationSyncSuccess(final LocationResult.Data data) {
        // The position is saved for the terminal before the view check, so it is kept even when no
        // view is attached.
        TerminalDefault td = new TerminalDefault(terminalid);
        td.setLat(String.valueOf(data.googleLat));
        td.setLng(String.valueOf(data.googleLng));
        if (view != null) {
            view.showLocation(data);
        }
    }

    public void startTrack() {
        // A cancelled Timer cannot be scheduled again, so a new one is made, and cancelling the
        // old one stops repeated calls from stacking pollers.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("location");
        // Slow poll: first run after 40 s, then every 40 s, on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LocationResult.Data data = location();
                if (data != null) {
                    showLocation(data);
                }
            }
        }, 40 * 1000, 40 * 1000);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Fast poll: 19 ticks at 2, 4, ... 38 s, which covers the gap until the 40 s timer takes
        // over.
        subscription = Observable.interval(2, TimeUnit.SECONDS)
                .take(19)
                .switchMap(new Func1<Long, Observable<LocationResult.Data>>() {
                    @Override
                    public Observable<LocationResult.Data> call(Long aLong) {
                        // location() runs as soon as each tick arrives, and a null result passes
                        // downstream to be dropped by the filter.
                        return Observable.just(location());
                    }
                })
                .filter(new Func1<LocationResult.Data, Boolean>() {
                    @Override
                    public Boolean call(LocationResult.Data data) {
                        // preLocation is overwritten even by null, so with datetimes A, A, null, A
                        // the first A passes, the second is dropped, null is dropped, and the last
                        // A passes again.
                        boolean b = data != null && (preLocation == null || !preLocation.datetime.equals(data.datetime));
                        preLocation = data;
                        return b;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<LocationResult.Data>() {
                    @Override
                    public void call(LocationResult.Data data) {
                        showLocation(data);
                    }
                });
        // Phone location updates run for exactly as long as terminal tracking.
        startScan();
    }

    public void stopTrack() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        stopScan();
    }

    private LocationResult.Data location() {
        return !isPlayingLocus ? locationModel.location(terminalid) : null;
    }

    private void showLocation(LocationResult.Data data) {
        if (view != null && !isPlayingLocus) {
            view.showLocation(data);
        }
    }

    /**
     * Clearing locationActiveRunning lets a later locationActive start a fresh request; view must
     * be attached here because it is used without a check.
     */
    public void locus(String begtime, String endtime, int appVersion) {
        locusRequestRunning = true;
        locationActiveRunning = false;
        view.setLocationEnable(true);
        invalidate();
        locusModel.locus(terminalid, begtime, endtime, appVersion, this);
    }

    @Override
    public void onLocusSuccess(List<LocusResult.Data> list) {
        if (view == null) {
            return;
        }
        int size = list.size();
        if (size != 0) {
            // A single point with zero latitude counts as no track, as does an empty list, and
            // both show the toast.
            if (size != 1 || list.get(0).googleLat != 0) {
                isPlayingLocus = true;
                view.showLocus(list);
                return;
            }
        }
        view.showToast(R.string.not_track_info);
    }

    /**
     * The button is disabled on every call, but a new request is sent only when none is
     * outstanding; codes 1, 2, 102 and 200, or a locus call, clear the flag.
     */
    public void locationActive() {
        view.setLocationEnable(false);
        if (!locationActiveRunning) {
            locationActiveRunning = true;
            locusRequestRunning = false;
            init();
            isStop = false;
            MyLocationClient.requestLocation(this, userkey, userid, terminalid);
        }
    }

    public void stopLocationActive() {
        // Only mutes later results; it neither cancels the request nor clears
        // locationActiveRunning.
        isStop = true;
    }

    @Override
    public void onReceiveLocation(int code, LocationResult.Data data) {
        if (view == null || isStop) {
            return;
        }
        switch (code) {
            // Code 1 shows the no-connection toast and then gets the same reset as 2 and 102.
            case 1:
                view.showToast(R.string.app_no_connection);
                // falls through
            case 2:
            case 102:
                locationActiveRunning = false;
                isPlayingLocus = false;
                view.setLocationEnable(true);
                view.updateLastLocation(null, true);
                break;
            case 101:
                // Handled only on the first 101 while the state is not already 101 and the timeout
                // is positive, so repeated 101 codes do not re-enable the view or repeat the time
                // update.
                if (getCurrentState() != 101 && getTimeout() > 0) {
                    setCurrentState(101);
                    holdOn();
                    view.setLocationEnable(true);
                    if (needSyncTime) {
                        view.updateLastLocation(MapUtil.getDateTime(terminalid, data.curdatetime), true);
                    }
                }
                break;
            // Final result: the position is shown, and the view is unlocked for track playback and
            // new requests.
            case 200:
                isPlayingLocus = false;
                locationActiveRunning = false;
                view.setLocationEnable(true);
                view.showLocation(data);
                break;
        }
    }

    public void syncTime() {
        // The view is only updated on code 101, and it passes false where the on-demand path
        // passes true.
        if (!needSyncTime) {
            return;
        }
        MyLocationClient.syncTime(new LocationCallBack() {
            @Override
            public void onReceiveLocation(int code, LocationResult.Data data) {
                if (view == null) {
                    return;
                }
                if (code == 101) {
                    view.updateLastLocation(MapUtil.getDateTime(terminalid, data.curdatetime), false);
                }
            }
        }, userkey, userid, terminalid);
    }

    public static void syncTime(String userkey, String userid, String terminalid) {
        // elapsedRealtime counts from boot and is unaffected by wall-clock changes; with a last
        // sync at 10000 ms, a call at 13000 is skipped and a call at 15000 proceeds.
        final long current = SystemClock.elapsedRealtime();
        if (current - lastSyncTimeMillis < 5000) {
            return;
        }
        // The timestamp is recorded before the workmode check, so a terminal that is not in that
        // mode is still throttled.
        lastSyncTimeMillis = current;
        TerminalDefault td = new TerminalDefault(terminalid);
        final String workmode = td.getConfig().workmode;
        if (!TerminalConfig.isAudoLocationMode(workmode)) {
            return;
        }
        // Fire-and-forget: the result is ignored.
        MyLocationClient.syncTime(new LocationCallBack() {
            @Override
            public void onReceiveLocation(int code, LocationResult.Data data) {
            }
        }, userkey, userid, terminalid);
    }

    private void startScan() {
        // Without fine or coarse location permission it returns quietly, because requesting
        // updates would throw a SecurityException.
        if (ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Uses the "fused" provider where the device has one, else the best enabled provider, at
        // least 5000 ms between updates, with no minimum distance.
        String provider = locationManager.getAllProviders().contains("fused") ? "fused" : locationManager.getBestProvider(new android.location.Criteria(), true);
        // getBestProvider returns null when no provider is enabled, and then no updates are
        // requested.
        if (provider != null) locationManager.requestLocationUpdates(provider, 5000, 0, this);
    }

    private void stopScan() {
        if (ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Uses the same permission guard as startScan because removeUpdates is guarded by the same
        // permission rule.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
            // The phone position is saved as "lat,lng" text even when no view is attached.
            appDefault.setPhoneLatLng(location.getLatitude() + "," + location.getLongitude());
            if (view != null) {
                view.updatePhoneLocation(current);
            }
        }
    }

    /**
     * Provider status and enable or disable events are ignored; a disabled provider just stops
     * sending positions.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Model failures are ignored, so the view gets no message when a track or location request
     * fails.
     */
    @Override
    public void onLocusError() {

    }

    @Override
    public void onLocationError() {

    }
}
