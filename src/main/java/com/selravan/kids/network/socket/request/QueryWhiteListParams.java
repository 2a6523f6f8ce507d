/*
 * The key and the watch id are written by Gson with the fixed channel and the inherited cmd; the
 * override makes the reply parse as QueryWhiteListResult instead of BasicResult.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QueryWhiteListResult;

import java.lang.reflect.Type;

/**
 * Request for "querywhitelist". The reply is QueryWhiteListResult.
 */
public class QueryWhiteListParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String terminalid;

    public QueryWhiteListParams(String userkey, String terminalid) {
        super("querywhitelist");
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return QueryWhiteListResult.class;
    }
}
