package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.LocationActiveResult;

import java.lang.reflect.Type;

/**
 * Request for "locationactive": the watch is asked for a new fix. Replies are LocationActiveResult
 * frames on the same connection.
 */
public class LocationActiveParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;

    public LocationActiveParams(String userkey, String userid, String terminalid) {
        super("locationactive");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return LocationActiveResult.class;
    }
}
