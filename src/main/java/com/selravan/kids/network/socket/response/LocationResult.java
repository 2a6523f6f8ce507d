package com.selravan.kids.network.socket.response;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Reply to "location": the watch's last fix. Coordinates are micro-degrees, datetime is
 * yyyyMMddHHmmss.
 */
public class LocationResult extends BasicResult {
    public List<Data> result;

    public static class Data {
        public String terminalid;
        public double origilat;
        public double origilng;
        public double googleLat;
        public double googleLng;
        public String datetime;
        public String curdatetime;
        public String address;
        public int battery;
        public int batteryBar;
        /**
         * 1 GPS, 2 base station, 3 WiFi.
         */
        public int positiontype;
        /**
         * 2 means the watch is powered off.
         */
        public int status;
        /**
         * Set on the phone for the map, never sent.
         */
        public transient LatLng latlng;
    }
}
