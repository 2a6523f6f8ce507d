package com.selravan.kids.network.socket.request;

/**
 * Request for "deleteterminal": the user leaves the watch (the owner removes it).
 */
public class DeleteTerminalParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;

    public DeleteTerminalParams(String userkey, String userid, String terminalid) {
        super("deleteterminal");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
