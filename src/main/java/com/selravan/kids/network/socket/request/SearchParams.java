package com.selravan.kids.network.socket.request;

/**
 * Request for "searchterminal": the watch rings so that it can be found.
 */
public class SearchParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;

    public SearchParams(String userkey, String userid, String terminalid) {
        super("searchterminal");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
