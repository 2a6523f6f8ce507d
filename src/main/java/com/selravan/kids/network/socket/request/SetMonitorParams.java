package com.selravan.kids.network.socket.request;

/**
 * Request for "setmonitor": the watch calls the user back. username is the number it calls.
 */
public class SetMonitorParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;
    private String username;

    public SetMonitorParams(String userkey, String userid, String terminalid, String username) {
        super("setmonitor");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.username = username;
    }
}
