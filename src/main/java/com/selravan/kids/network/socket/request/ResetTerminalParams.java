/*
 * Gson writes the key, user id and watch id with the fixed channel and the inherited cmd; with no
 * override, the reply parses as BasicResult.
 */
package com.selravan.kids.network.socket.request;

/**
 * Request for "resetterminal": the watch's data is cleared.
 */
public class ResetTerminalParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;

    public ResetTerminalParams(String userkey, String userid, String terminalid) {
        super("resetterminal");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
