package com.selravan.kids.network.socket.request;

/**
 * Request for "shutdown". Without param the watch powers off at once; param carries the scheduled
 * power off and on times.
 */
public class ShutDownParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;
    private String param;

    public ShutDownParams(String userkey, String userid, String terminalid) {
        super("shutdown");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

    public ShutDownParams(String userkey, String userid, String terminalid, String param) {
        this(userkey, userid, terminalid);
        this.param = param;
    }
}
