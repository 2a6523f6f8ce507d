/*
 * Builds the heartrateactive request for one terminal and names HeartRateActiveResult as its reply
 * type.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.HeartRateActiveResult;

import java.lang.reflect.Type;

public class HeartRateActiveParams extends BasicParams{

	public HeartRateActiveParams(String userkey, String userid, String terminalid) {
		super("heartrateactive");
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
	}

	@Override
	public Type getResponsePojo() {
		return HeartRateActiveResult.class;
	}
	
	/**
	 * These fields are declared after the constructor, but field initializers still run before the
	 * constructor body, so channel is already set.
	 */
	private String channel ="BLUE-IDEA";
	private String userkey;
	private String userid;
	private String terminalid;
}
