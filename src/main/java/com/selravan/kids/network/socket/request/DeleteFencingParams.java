package com.selravan.kids.network.socket.request;

/**
 * Request for "deletefencing". The fence is named by its relationId.
 */
public class DeleteFencingParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String relationid;

    public DeleteFencingParams(String userkey, String relationid) {
        super("deletefencing");
        this.userkey = userkey;
        this.relationid = relationid;
    }
}
