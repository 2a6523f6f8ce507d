package com.selravan.kids.network.socket.response;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Reply to "locus": the watch's track points in time order. Coordinates are micro-degrees,
 * dateTime is yyyyMMddHHmmss.
 */
public class LocusResult extends BasicResult {
    public List<Data> result;

    public static class Data {
        public String mode;
        public String dateTime;
        public String address;
        public int battery;
        public int batteryBar;
        public int positiontype;
        public double googleLat;
        public double googleLng;
        /**
         * The fields below are set on the phone for playing the track, never sent.
         */
        public transient LatLng latlng;
        public transient Data pre;
        public transient Data next;
        public transient boolean isDummy;
    }
}
