/*
 * Logs in by name and password under the same login command and LoginResult reply type as
 * LoginParams, but sends no country field.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.LoginResult;

import java.lang.reflect.Type;

public class EmailLoginParams extends BasicParams{

	private String channel = "BLUE-IDEA";
	private String username;
	private String userpwd;
	
	public EmailLoginParams(String username, String userpwd) {
		super("login");
		this.username = username;
		this.userpwd = userpwd;
	}

	@Override
	public Type getResponsePojo() {
		return LoginResult.class;
	}
	
}
