/*
 * Polls a terminal's location every 40 seconds and turns each result into a status text on
 * locationSubject, sending the location data to addressSubject for address display. locationChange
 * stops any running poll, sets terminalid and starts a new one. Each poll keeps its own terminal
 * id as tid and only publishes while tid still equals terminalid. Each tick fetches the latest
 * location, ends early with a fixed text for status 2 or a non-automatic work mode, starts
 * CmdIntentService, and looks up the terminal's stored fencing ids in the server's fence list to
 * publish a fence name. Server calls go through loadData, which gives null on no network or any
 * failure.
 */
package com.selravan.kids.mvp.reai;

import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.socket.SocketClient;
import com.android.volley.socket.SocketNetwork;
import com.selravan.kids.component.CmdIntentService;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.TerminalConfig;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.mvp.map.ILocationFencingModel;
import com.selravan.kids.mvp.map.MapUtil;
import com.selravan.kids.network.Parser;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.BasicParams;
import com.selravan.kids.network.socket.request.FencingListParams;
import com.selravan.kids.network.socket.request.LocationParams;
import com.selravan.kids.network.socket.request.LocusParams;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.LocusResult;
import com.google.android.gms.maps.model.LatLng;

import common.utils.MyLogger;
import common.utils.NetUtil;
import common.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class LocationFencingModel implements ILocationFencingModel {
    /**
     * Socket工作类
     */
    SocketNetwork socketNetwork = SocketClient.initSocketNetwork(MyApplication.getInstance());
    /**
     * The running poll; stop unsubscribes it and start replaces it.
     */
    Subscription subscription;
    /**
     * Set by start and cleared by stop, so a second start call without stop does not begin a
     * second poll.
     */
    boolean running;

    /**
     * userkey and userid are read once here; the subjects are made here so callers can subscribe
     * before any poll begins.
     */
    public LocationFencingModel() {
        AppDefault user = new AppDefault();
        userkey = user.getUserkey();
        userid = user.getUserid();
        addressSubject = PublishSubject.create();
        locationSubject = PublishSubject.create();
    }

    @Override
    public Observable<LocationResult.Data> addressChange() {
        // distinctUntilChanged drops an item only when it equals the previous one by
        // LocationResult.Data.equals; each tick builds a new Data object.
        return addressSubject.asObservable().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread());
    }

    private void fetchAddress(LocationResult.Data geoPoint) {
        // Null data is never sent, since a null would reach subscribers as an item.
        if (geoPoint == null) return;
        addressSubject.onNext(geoPoint);
    }

    PublishSubject<LocationResult.Data> addressSubject;
    /**
     * Carries the status text or fence name; null is sent to clear what was shown before.
     */
    PublishSubject<String> locationSubject;
    String userkey;
    String userid;
    /**
     * The terminal being watched now. Polls compare their captured tid with it before publishing,
     * so a poll for an earlier terminal stays silent.
     */
    String terminalid;

    @Override
    public Observable<String> locationChange(String terminalid) {
        // Stopping first ends the old poll; without it the running guard in start would keep the
        // old poll and its old tid.
        stop();
        this.terminalid = terminalid;
        start();
        // A PublishSubject keeps no last value, so subscribers get only texts sent after they
        // subscribe.
        return locationSubject.asObservable().observeOn(AndroidSchedulers.mainThread());
    }
    
    /**
     * 查询给定时间之前10分钟内的位置点
     * @param time yyyyMMddHHmmss
     * @return 3 elements, modes of the latest points, aligned to the end
     */
    private String[] refreshHistory(String time) {
        // Slots with no point stay null. With 2 points returned they fill slots 1 and 2; with 5
        // points, i = 4, 3, 2 fill slots 2, 1, 0, and i = 1 gives localPos -1, which returns, so
        // only the newest three are kept.
        String result[] = new String[3];
        // time must start with 14 digits in the documented form; a shorter or non-numeric string
        // throws.
        int year = Integer.parseInt(time.substring(0, 4));
        int month = Integer.parseInt(time.substring(4, 6));
        int day = Integer.parseInt(time.substring(6, 8));
        int h = Integer.parseInt(time.substring(8, 10));
        int min = Integer.parseInt(time.substring(10, 12));
        int s = Integer.parseInt(time.substring(12, 14));
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1. The milliseconds field keeps the value from
        // getInstance, since this set call does not change it.
        calendar.set(year, month - 1, day, h, min, s);
        long millis = calendar.getTimeInMillis();

        // The window runs from 600000 ms (10 minutes) before the given time up to 1000 ms before
        // it.
        LocusParams param = new LocusParams(userkey, terminalid, TimeUtil.millisToFormatStr(millis - 10 * 60 * 1000), TimeUtil.millisToFormatStr(millis - 1000), 0);
        LocusResult response = loadData(param, LocusResult.class);
        // On failure the result is the array of three nulls.
        if (response == null || response.code != 0) return result;
        int realLength = response.result.size();
        for (int i = realLength - 1; i >= 0; i--) {
            int localPos = HISTORY_SIZE - realLength + i;
            if (localPos < 0) return result;
            result[localPos] = response.result.get(i).mode;
        }
        return result;
    }

    /**
     * Must match the length of the result array in refreshHistory, or localPos could index past
     * it.
     */
    private static final int HISTORY_SIZE = 3;

    @Override
    public void start() {

        // Without this guard a second call would start a second interval and leave the first one's
        // subscription unreachable.
        if (running) return;
        running = true;
        // Captured so this poll keeps asking about one terminal even after terminalid changes.
        final String tid = this.terminalid;
        // The first tick comes at once and then every 40 seconds. interval runs on RxJava's
        // computation scheduler, so the blocking network calls below run off the main thread.
        subscription = Observable.interval(0, 40, TimeUnit.SECONDS)
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // A poll started before any terminal id is set does nothing on each tick.
                        return tid != null;
                    }
                })
                .map(new Func1<Long, LocationResult.Data>() {
                    @Override
                    public LocationResult.Data call(Long aLong) {
                        LocationParams param = new LocationParams(userkey, tid);
                        LocationResult response = loadData(param, LocationResult.class);
                        // A null item still goes on to the next stage, which then only checks the
                        // work mode.
                        if (response == null || response.code != 0 || response.result == null || response.result.isEmpty()) return null;
                        // The google coordinates are set to the raw coordinates before the point
                        // is passed on.
                        response.result.get(0).googleLat = response.result.get(0).origilat;
                        response.result.get(0).googleLng = response.result.get(0).origilng;
                        return response.result.get(0);
                    }
                })
                .filter(new Func1<LocationResult.Data, Boolean>() {
                    @Override
                    public Boolean call(LocationResult.Data data) {
                        // Status 2 publishes the location and a fixed text, then ends this tick.
                        if (data != null && data.status == 2) {
                            if (tid.equals(terminalid)) {
                                fetchAddress(data);
                                locationSubject.onNext("已关机");
                            }
                            return false;
                        }
                        TerminalDefault terminal = new TerminalDefault(tid);
                        // The work mode comes from the terminal's stored config, not from this
                        // response.
                        boolean isAuto = TerminalConfig.isAudoLocationMode(terminal.getConfig().workmode);
                        if (!isAuto) {
                            if (tid.equals(terminalid)) {
                                locationSubject.onNext("手动模式");
                            }
                            return false;
                        }
                        // In automatic mode the location is sent here; a later stage may send it
                        // again, which distinctUntilChanged can drop.
                        if (data != null && tid.equals(terminalid)) fetchAddress(data);
                        return true;
                    }
                })
                .map(new Func1<LocationResult.Data, String>() {
                    @Override
                    public String call(LocationResult.Data data) {
                        // CmdIntentService is started with ACTION_FETCH on every tick that reaches
                        // this stage.
                        Intent intent = new Intent(MyApplication.getInstance(), CmdIntentService.class);
                        intent.setAction(CmdIntentService.ACTION_FETCH);
                        MyApplication.getInstance().startService(intent);

                        TerminalDefault terminalDefault = new TerminalDefault(tid);
                        List<String> fencingIds = terminalDefault.getFencingIds();
                        // With no stored fencing ids the fence lookup is skipped and the code goes
                        // straight to clearing the text.
                        if (!fencingIds.isEmpty()) {
                            FencingListParams params = new FencingListParams(userkey, tid);
                            FencingListResult response = loadData(params, FencingListResult.class);
                            // If the fence list cannot be loaded, the location is sent and the
                            // text cleared, and null ends the tick in the next filter.
                            if (response == null || response.code != 0) {
                                if (tid.equals(terminalid)) {
                                    fetchAddress(data);
                                    locationSubject.onNext(null);
                                }
                                return null;
                            }
                            // Working copy of the stored ids; ids not found on the server are
                            // removed from it.
                            List<String> correct = new ArrayList<>();
                            for (int i = 0; i < fencingIds.size(); i++) {
                                correct.add(fencingIds.get(i));
                            }
                            String title = null;
                            // Walks the stored ids from last to first, and the first one found on
                            // the server gives the name. With stored ids a, b, c and only a on the
                            // server: c and b are removed, a matches, correct becomes [a], which
                            // is shorter than three, so [a] is saved and a's name returned.
                            for (int i = fencingIds.size() - 1; i >= 0; i--) {
                                String fencingId = fencingIds.get(i);
                                int size = response.result.size();
                                for (int k = 0; k < size; k++) {
                                    FencingListResult.Data currentFencing = response.result.get(k);
                                    if (fencingId.equals(currentFencing.fencingid)) {
                                        title = currentFencing.fencingname;
                                        break;
                                    }
                                }
                                if (title != null) {
                                    if (correct.size() < fencingIds.size()) {
                                        terminalDefault.setFencingIds(correct);
                                    }
                                    return title;
                                } else {
                                    correct.remove(fencingId);
                                }
                            }
                        }
                        // Reached when there are no fencing ids or none of them is in the server
                        // list.
                        if (data == null) return null;
                        if (tid.equals(terminalid)) {
                            fetchAddress(data);
                            locationSubject.onNext(null);
                        }
                        return null;
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // A fence name is published on every tick, as the other texts are, so it
                        // comes back after a tick that showed something else.
                        return s != null;
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (tid.equals(terminalid)) {
                            // Checked once more because terminalid may have changed while this
                            // tick was fetching.
                            locationSubject.onNext(s);
                        }
                    }
                });
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            // Unsubscribing ends the interval; a tick already running its network calls can still
            // finish, but its tid check keeps it silent if the terminal has changed.
            subscription.unsubscribe();
        }
        // Cleared even when nothing was subscribed, so the next start always runs.
        running = false;
    }

    @Override
    public void reStart() {
        // Only a running poll is restarted; the new interval ticks at once because its first delay
        // is 0.
        if (running) {
            stop();
            start();
        }
    }

    /**
     * Blocking call that returns the parsed response, or null when there is no network or when the
     * request or parsing throws.
     */
    private <T> T loadData(BasicParams params, Class<T> responseClass) {
        if (!NetUtil.checkNet(MyApplication.getInstance())) {
            return null;
        }
        try {
            SocketRequest request = new SocketRequest(params, null);
            NetworkResponse networkResponse = socketNetwork.performRequest(request);
            // The raw body is turned into a String with the platform default charset and is used
            // only for the log line.
            String json = new String(networkResponse.data);
            MyLogger.kLog().i("json==========================" + json);
            return Parser.parse(networkResponse, responseClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断经纬度是否在矩形区域内
     * @param pagrams 109,29;112,30
     * @param latLon 112,30
     * @return true 在矩形区域内
     */
    private boolean isPointInRectangle(String pagrams, LatLng latLon) {
        // Builds the bounding box of all points in pagrams, one point per part split on ";", from
        // which the min and max latitude and longitude are taken.
        String[] list = pagrams.split(";");
        double maxLat = -Double.MAX_VALUE, maxLon = -Double.MAX_VALUE, minLat = Double.MAX_VALUE, minLon = Double.MAX_VALUE;
        for (int i = 0; i < list.length; i++) {
            LatLng tempGeoPoint = MapUtil.LatLng(list[i]);
            if (tempGeoPoint.longitude < minLon) minLon = tempGeoPoint.longitude;
            if (tempGeoPoint.longitude > maxLon) maxLon = tempGeoPoint.longitude;
            if (tempGeoPoint.latitude > maxLat) maxLat = tempGeoPoint.latitude;
            if (tempGeoPoint.latitude < minLat) minLat = tempGeoPoint.latitude;
        }
        // The comparisons are strict, so a point exactly on an edge of the box counts as outside.
        if (latLon.latitude < maxLat && latLon.latitude > minLat && latLon.longitude < maxLon && latLon.longitude > minLon) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断经纬度是否在圆形区域内
     * @param pagrams 112000000,30000000,3000
     * @param latLon 112,30
     * @return true 在圆形区域
     */
    private boolean isPointInCircle(String pagrams, LatLng latLon) {
        String[] pamList;
        pamList = pagrams.split(",");
        // The third comma-separated field is the radius; the first two are the center.
        double radius = Double.valueOf(pamList[2]);
        // The radius is cut to a whole number before the comparison, so 3000.9 acts as 3000.
        int radiusInt = (int) radius;
        // Both center fields are divided by 1000000, so a field of 30000000 becomes 30.0.
        LatLng center = new LatLng((Double.valueOf(pamList[0])) / 1000000, (Double.valueOf(pamList[1])) / 1000000);
        double distance = MapUtil.calculateLineDistance(center.latitude, center.longitude, latLon.latitude, latLon.longitude);
        // Inside only when the distance is strictly less than the radius; the distance is in
        // whatever unit MapUtil.calculateLineDistance returns.
        if (radiusInt > distance) {
            return true;
        } else {
            return false;
        }
    }
}
