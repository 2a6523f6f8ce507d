/*
 * Push-notification setting request under updatepushnotificationforgetui. Its channel value ends
 * in _GETUI, system is fixed at 1 and channel_id is an empty string, while userid and user_id are
 * stored as separate fields.
 */
package com.selravan.kids.network.socket.request;

public class UpdatePushNotificationParams extends BasicParams {

    private int system = 1;
    private String userkey;
    private String userid;
    private String user_id;
    private int status;
    private String channel_id = "";
    private String channel = "BLUE-IDEA_GETUI";

    public UpdatePushNotificationParams(String userkey, String userid, String user_id, int status) {
        super("updatepushnotificationforgetui");
        this.userkey = userkey;
        this.userid = userid;
        this.user_id = user_id;
        this.status = status;
    }
}
