/*
 * workmode is sent as a JSON string, not a number, since the field is a String; Gson adds the
 * inherited cmd, and the reply parses as BasicResult.
 */
package com.selravan.kids.network.socket.request;

/**
 * Request for "setlocmode". workmode is the watch's new work mode.
 */
public class SetLocModeParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;
    private String workmode;

    public SetLocModeParams(String userkey, String userid, String terminalid, String workmode) {
        super("setlocmode");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.workmode = workmode;
    }
}
