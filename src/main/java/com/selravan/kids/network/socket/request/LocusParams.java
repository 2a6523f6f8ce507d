/*
 * Gson writes every field plus the inherited cmd as the request body. appversion goes out as a
 * JSON number, and a time string passed as null is left out. The override makes the reply parse as
 * LocusResult rather than the base BasicResult.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.LocusResult;

import java.lang.reflect.Type;

/**
 * Request for "locus", the watch's track between begintime and endtime (yyyyMMddHHmmss). The
 * reply is LocusResult.
 */
public class LocusParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String terminalid;
    private String begintime;
    private String endtime;
    private int appversion;

    public LocusParams(String userkey, String terminalid, String begintime, String endtime, int appversion) {
        super("locus");
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.begintime = begintime;
        this.endtime = endtime;
        this.appversion = appversion;
    }

    @Override
    public Type getResponsePojo() {
        return LocusResult.class;
    }
}
