package com.selravan.kids.network.socket.request;

/**
 * Keep-alive sent on stream connections. The server answers it with code 100.
 */
public class HeartParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;

    public HeartParams(String userkey, String userid) {
        super("heart");
        this.userkey = userkey;
        this.userid = userid;
    }
}
