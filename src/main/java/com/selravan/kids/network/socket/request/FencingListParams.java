/*
 * Gson writes the fixed channel, the key and the watch id plus the inherited cmd as the request
 * body; the override makes SocketRequest parse the reply into FencingListResult instead of
 * BasicResult.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.FencingListResult;

import java.lang.reflect.Type;

/**
 * Request for "fencinglist". The reply is FencingListResult.
 */
public class FencingListParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String terminalid;

    public FencingListParams(String userkey, String terminalid) {
        super("fencinglist");
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return FencingListResult.class;
    }
}
