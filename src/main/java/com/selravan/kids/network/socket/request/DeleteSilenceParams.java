/*
 * Gson writes these fields with the inherited cmd as the socket request's JSON body; with no
 * override, the reply is read as the base BasicResult.
 */
package com.selravan.kids.network.socket.request;

/**
 * Request for "deletesilence".
 */
public class DeleteSilenceParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;
    private String silenceid;

    public DeleteSilenceParams(String userkey, String userid, String terminalid, String silenceid) {
        super("deletesilence");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.silenceid = silenceid;
    }
}
