package com.selravan.kids.video;

import com.selravan.kids.network.socket.request.BasicParams;

import java.lang.reflect.Type;

/**
 * Request for "videocallinfo": whether video calls to the watch are bought. The reply is
 * VideoCallInfoResult.
 */
public class VideoCallInfoParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;

    public VideoCallInfoParams(String userkey, String userid, String terminalid) {
        super("videocallinfo");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return VideoCallInfoResult.class;
    }
}
