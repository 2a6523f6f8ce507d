/*
 * Queries heart-rate data for a terminal with heartratequery and HeartRateQueryResult as the reply
 * type. It passes strdate through unchanged, so the caller chooses its format.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.HeartRateQueryResult;

import java.lang.reflect.Type;

public class HeartRateQueryParams extends BasicParams {

	public HeartRateQueryParams(String userkey, String terminalid, String strdate) {
		super("heartratequery");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.strdate = strdate;
	}

	@Override
	public Type getResponsePojo() {
		return HeartRateQueryResult.class;
	}

	private String channel = "BLUE-IDEA";
	private String userkey;
	private String terminalid;
	private String strdate;
}
