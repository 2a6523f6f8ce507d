/*
 * Shares the reply type of LocationActiveParams: the override makes SocketRequest parse the reply
 * as LocationActiveResult rather than BasicResult. Gson writes the key, user id and watch id with
 * the fixed channel and the inherited cmd.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.LocationActiveResult;

import java.lang.reflect.Type;

/**
 * Request for "synctime". Replies are LocationActiveResult frames on the same connection.
 */
public class SyncTimeParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;

    public SyncTimeParams(String userkey, String userid, String terminalid) {
        super("synctime");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return LocationActiveResult.class;
    }
}
