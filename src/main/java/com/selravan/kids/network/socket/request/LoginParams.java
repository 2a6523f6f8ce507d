/*
 * Login request under the login command with LoginResult as the reply type. It adds country to the
 * name and password that EmailLoginParams sends.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.LoginResult;

import java.lang.reflect.Type;

public class LoginParams extends BasicParams{

	private String channel = "BLUE-IDEA";
	private String username;
	private String userpwd;
    private String country;
	
	public LoginParams(String username, String userpwd,String country) {
		super("login");
		this.username = username;
		this.userpwd = userpwd;
        this.country = country;
	}

	@Override
	public Type getResponsePojo() {
		return LoginResult.class;
	}
	
}
