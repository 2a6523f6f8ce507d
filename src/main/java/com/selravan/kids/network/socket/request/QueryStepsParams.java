package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.QueryStepsResult;

import java.lang.reflect.Type;

/**
 * Request for "querysteps", the watch's step counts per day from begindate to enddate (yyyyMMdd,
 * both included). The reply is QueryStepsResult.
 */
public class QueryStepsParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String terminalid;
    private String begindate;
    private String enddate;

    public QueryStepsParams(String userkey, String terminalid, String begindate, String enddate) {
        super("querysteps");
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.begindate = begindate;
        this.enddate = enddate;
    }

    @Override
    public Type getResponsePojo() {
        return QueryStepsResult.class;
    }
}
