package com.selravan.kids.mvp.location;

import android.os.SystemClock;

import com.selravan.kids.network.socket.response.LocationResult;

/**
 * Receives the replies of one request made through MyLocationClient and keeps its time limit.
 * SendRunnable holds the socket open (with heartbeats) until checkTimeout() is true;
 * ReceiveRunnable reads while getTimeout() is positive. A new callback is alive at once; init()
 * starts it again after invalidate().
 * Codes: 1 no network or connection failed, 2 socket closed by SendRunnable after the time
 * limit, 101 intermediate reply, 102 the watch could not locate, 200 new fix.
 */
public abstract class LocationCallBack {
    /** Time limit of a request, in ms. */
    public static final long TIMEOUT = 60 * 1000;
    /** Time limit after an intermediate reply (holdOn), in ms. */
    public static final long HOLD_ON_TIMEOUT = 90 * 1000;

    /** Set by SendRunnable just before it closes the socket itself. */
    public volatile boolean closeSocketBySelf;
    private volatile long deadline;
    private volatile int currentState;

    public LocationCallBack() {
        init();
    }

    public abstract void onReceiveLocation(int code, LocationResult.Data data);

    /**
     * Starts a new request: full time limit, state 0.
     */
    public void init() {
        closeSocketBySelf = false;
        currentState = 0;
        deadline = SystemClock.elapsedRealtime() + TIMEOUT;
    }

    /**
     * Remaining time in ms; 0 once the limit passed or after invalidate().
     */
    public long getTimeout() {
        long left = deadline - SystemClock.elapsedRealtime();
        return left > 0 ? left : 0;
    }

    /**
     * @return true when the time is up
     */
    public boolean checkTimeout() {
        return getTimeout() <= 0;
    }

    /**
     * Ends the request: both runnables stop.
     */
    public void invalidate() {
        deadline = 0;
    }

    /**
     * Gives a request that got an intermediate reply HOLD_ON_TIMEOUT from now. An ended request
     * stays ended.
     */
    public void holdOn() {
        if (getTimeout() > 0) {
            deadline = SystemClock.elapsedRealtime() + HOLD_ON_TIMEOUT;
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }
}
