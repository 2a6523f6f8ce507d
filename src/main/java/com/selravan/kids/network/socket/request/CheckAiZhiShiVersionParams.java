/*
 * Sends the askversion command with the user id and key and the fixed channel, and names
 * AiZhiShiVersionResult as the type its reply maps to.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.AiZhiShiVersionResult;

import java.lang.reflect.Type;

public class CheckAiZhiShiVersionParams extends BasicParams{


	private String channel = "BLUE-IDEA";
	private String userid;
	private String userkey;
	
	
	public CheckAiZhiShiVersionParams(String userid, String userkey) {
		super("askversion");
		this.userid = userid;
		this.userkey = userkey;
	}


	@Override
	public Type getResponsePojo() {
		return AiZhiShiVersionResult.class;
	}
	
	
	
}
