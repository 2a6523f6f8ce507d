/*
 * Queries a terminal's heart-rate mode with heartratemodequery, using only the user key and
 * terminal id, and names HeartRateModeQueryResult as the reply type.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;

import java.lang.reflect.Type;

public class HeartRateModeQueryParams extends BasicParams {

	
	public HeartRateModeQueryParams(String userkey,String terminalid) {
		super("heartratemodequery");
		this.userkey = userkey;
		this.terminalid = terminalid;
	}

	@Override
	public Type getResponsePojo() {
		return HeartRateModeQueryResult.class;
	}

	private String channel = "BLUE-IDEA";
	private String userkey;
	private String terminalid;
}
