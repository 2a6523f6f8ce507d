package com.selravan.kids.network.socket.request;

/**
 * Request for "updatefriend". imei is the watch's imei or the literal "imei" when no config is
 * cached.
 */
public class UpdateFriendParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userid;
    private String userkey;
    private String terminalid;
    private String imei;
    private String phoneid;
    private String relation;

    public UpdateFriendParams(String userid, String userkey, String terminalid, String imei, String phoneid, String relation) {
        super("updatefriend");
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.imei = imei;
        this.phoneid = phoneid;
        this.relation = relation;
    }
}
