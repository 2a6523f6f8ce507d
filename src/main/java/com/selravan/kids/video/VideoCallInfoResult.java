package com.selravan.kids.video;

import com.selravan.kids.network.socket.response.BasicResult;

/**
 * Reply to "videocallinfo". result.ifbuy "1" means video calls to the watch are bought.
 */
public class VideoCallInfoResult extends BasicResult {
    public Result result;

    public static class Result {
        public String ifbuy;
    }
}
