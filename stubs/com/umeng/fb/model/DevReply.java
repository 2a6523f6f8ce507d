// Stand-in for Umeng's feedback SDK (com.umeng.fb.model.DevReply).
package com.umeng.fb.model;

/**
 * A reply by the developers.
 */
public class DevReply extends Reply {
    private final String appkey;
    private final String userid;
    private final String feedbackId;
    private final String userName;

    private DevReply(String content, String appkey, String userid, String feedbackId, String userName) {
        super(content, System.currentTimeMillis(), true);
        this.appkey = appkey;
        this.userid = userid;
        this.feedbackId = feedbackId;
        this.userName = userName;
    }
}
