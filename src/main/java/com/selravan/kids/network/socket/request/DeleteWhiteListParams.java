/*
 * Gson writes these fields plus the inherited cmd as the request body; a String left null is
 * omitted from the JSON, and the reply is read as BasicResult.
 */
package com.selravan.kids.network.socket.request;

/**
 * Request for "deletewhitelist".
 */
public class DeleteWhiteListParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;
    private String phoneid;

    public DeleteWhiteListParams(String userkey, String userid, String terminalid, String phoneid) {
        super("deletewhitelist");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.phoneid = phoneid;
    }
}
