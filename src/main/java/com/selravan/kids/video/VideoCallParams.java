package com.selravan.kids.video;

import com.selravan.kids.network.socket.request.BasicParams;

import java.lang.reflect.Type;

/**
 * Request for "videocall": the watch is asked to join a video call. Replies are
 * HeartRateActiveResult2 frames on the same connection.
 */
public class VideoCallParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;

    public VideoCallParams(String userkey, String userid, String terminalid) {
        super("videocall");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return HeartRateActiveResult2.class;
    }
}
