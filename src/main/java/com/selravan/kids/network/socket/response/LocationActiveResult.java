package com.selravan.kids.network.socket.response;

/**
 * One frame of the "locationactive" and "synctime" streams. state 0 or 1 is the final fix, 2 an
 * intermediate one, 3 to 5 a failure.
 */
public class LocationActiveResult extends BasicResult {
    public Result result;

    public static class Result {
        public int state;
        public LocationResult.Data content;
    }
}
