/*
 * The key, user id and watch id go out with the fixed channel and the inherited cmd; with no reply
 * override, SocketRequest parses the reply as BasicResult.
 */
package com.selravan.kids.network.socket.request;

/**
 * Request for "resetwatch": the watch is restarted.
 */
public class ResetWatchParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;

    public ResetWatchParams(String userkey, String userid, String terminalid) {
        super("resetwatch");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
