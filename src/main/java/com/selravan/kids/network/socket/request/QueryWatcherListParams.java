/*
 * Gson writes the key and the watch id beside the fixed channel and the inherited cmd; because of
 * the override, SocketRequest parses the reply as QueryWatcherListResult, not the base
 * BasicResult.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QueryWatcherListResult;

import java.lang.reflect.Type;

/**
 * Request for "querywatcherlist". The reply is QueryWatcherListResult.
 */
public class QueryWatcherListParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String terminalid;

    public QueryWatcherListParams(String userkey, String terminalid) {
        super("querywatcherlist");
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return QueryWatcherListResult.class;
    }
}
