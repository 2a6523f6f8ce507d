package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.UserReadResult;

import java.lang.reflect.Type;

/**
 * Request for "userread": the messages the user's watches sent that the server still holds. The
 * reply is UserReadResult.
 */
public class UserReadParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;

    public UserReadParams(String userkey, String userid) {
        super("userread");
        this.userkey = userkey;
        this.userid = userid;
    }

    @Override
    public Type getResponsePojo() {
        return UserReadResult.class;
    }
}
