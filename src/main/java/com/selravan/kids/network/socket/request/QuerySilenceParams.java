/*
 * The key and the watch id go out with the fixed channel and the inherited cmd as Gson JSON; the
 * override sends the reply into QuerySilenceResult rather than BasicResult.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QuerySilenceResult;

import java.lang.reflect.Type;

/**
 * Request for "querysilence". The reply is QuerySilenceResult.
 */
public class QuerySilenceParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String terminalid;

    public QuerySilenceParams(String userkey, String terminalid) {
        super("querysilence");
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return QuerySilenceResult.class;
    }
}
