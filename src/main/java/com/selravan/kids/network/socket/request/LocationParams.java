package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.LocationResult;

import java.lang.reflect.Type;

/**
 * Request for "location", the last fix of the watch. The reply is LocationResult.
 */
public class LocationParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String terminalid;

    public LocationParams(String userkey, String terminalid) {
        super("location");
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return LocationResult.class;
    }
}
