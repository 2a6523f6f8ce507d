/*
 * Carries the changeterminalowner socket request: the fixed channel plus user, terminal, device
 * and username values copied from the constructor.
 */
package com.selravan.kids.network.socket.request;

public class ChangeTerminalOwnerParams extends BasicParams {
    private String channel = "BLUE-IDEA";
    private String imei;
    private String userkey;
    private String userid;
    private String username;
    private String terminalid;
    private String time;

    /**
     * Unlike AuthPhoneParams, time is supplied by the caller as a string and stored unchanged.
     */
    public ChangeTerminalOwnerParams(String userkey, String userid, String terminalid, String imei, String username,
                                     String time) {
        super("changeterminalowner");
        this.imei = imei;
        this.username = username;
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.time = time;
    }
}
