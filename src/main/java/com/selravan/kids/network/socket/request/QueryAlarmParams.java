/*
 * Only the key and the watch id vary; Gson writes them with the fixed channel and the inherited
 * cmd, and the override routes the reply into QueryAlarmResult instead of the base BasicResult.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QueryAlarmResult;

import java.lang.reflect.Type;

/**
 * Request for "queryalarm", the watch's alarms. The reply is QueryAlarmResult.
 */
public class QueryAlarmParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String terminalid;

    public QueryAlarmParams(String userkey, String terminalid) {
        super("queryalarm");
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return QueryAlarmResult.class;
    }
}
