/*
 * Carries the kickterminaluser request: the fixed channel plus username, user key and id, terminal
 * id and a caller-supplied time string.
 */
package com.selravan.kids.network.socket.request;

public class KickTermimalUserParams extends BasicParams {


    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String username;
    private String terminalid;
    private String time;

    /**
     * The argument list starts with username, unlike the field order, so positional calls need
     * care.
     */
    public KickTermimalUserParams(String username, String userkey, String userid, String terminalid, String time) {
        super("kickterminaluser");
        this.username = username;
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.time = time;
    }
}
