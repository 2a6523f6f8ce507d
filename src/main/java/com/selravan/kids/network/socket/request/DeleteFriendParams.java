package com.selravan.kids.network.socket.request;

/**
 * Request for "deletefriend". imei is the watch's imei or the literal "imei" when no config is
 * cached.
 */
public class DeleteFriendParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userid;
    private String userkey;
    private String terminalid;
    private String imei;
    private String phoneid;

    public DeleteFriendParams(String userid, String userkey, String terminalid, String imei, String phoneid) {
        super("deletefriend");
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.imei = imei;
        this.phoneid = phoneid;
    }
}
