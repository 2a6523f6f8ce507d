/*
 * Account-update request under updateuser, carrying the user key and id, the username, and both
 * userpwd and newpwd, all copied unchanged from the constructor.
 */
package com.selravan.kids.network.socket.request;

public class UpdateUserParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String username;
    private String userpwd;
    private String newpwd;

    public UpdateUserParams(String userkey, String userid, String username, String userpwd, String newpwd) {
        super("updateuser");
        this.userkey = userkey;
        this.userid = userid;
        this.username = username;
        this.userpwd = userpwd;
        this.newpwd = newpwd;
    }

}
