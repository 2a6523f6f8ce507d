package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;

import java.lang.reflect.Type;

/**
 * Request for "queryuserterminalinfo": the user's records of the given watches, ids joined with
 * commas. The reply is QueryUserTerminalInfoResult, one entry per id in request order.
 */
public class QueryUserTerminalInfoParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userterminalid;

    public QueryUserTerminalInfoParams(String userkey, String userterminalid) {
        super("queryuserterminalinfo");
        this.userkey = userkey;
        this.userterminalid = userterminalid;
    }

    @Override
    public Type getResponsePojo() {
        return QueryUserTerminalInfoResult.class;
    }
}
