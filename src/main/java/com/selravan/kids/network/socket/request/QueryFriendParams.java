/*
 * Gson writes the user id, key, watch id and imei with the fixed channel and the inherited cmd as
 * the request body; the override makes SocketRequest parse the reply as QueryFriendResult. Any
 * argument passed as null is left out of the JSON.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QueryFriendResult;

import java.lang.reflect.Type;

/**
 * Request for "queryfriend". The reply is QueryFriendResult.
 */
public class QueryFriendParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userid;
    private String userkey;
    private String terminalid;
    private String imei;

    public QueryFriendParams(String userid, String userkey, String terminalid, String imei) {
        super("queryfriend");
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.imei = imei;
    }

    @Override
    public Type getResponsePojo() {
        return QueryFriendResult.class;
    }
}
