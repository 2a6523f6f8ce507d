package com.selravan.kids.network.socket.request;

/**
 * Request for "updateconfirmstate". state 1 means new watchers must be confirmed by the owner.
 */
public class UpdateConfirmStateParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;
    private int state;

    public UpdateConfirmStateParams(String userkey, String userid, String terminalid, int state) {
        super("updateconfirmstate");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.state = state;
    }
}
