/*
 * Describes the HTTP user-info request. The constructor stores the user id and key, and the
 * overrides supply a fixed version, the getuserinfo command and GetUserInfoResult as the reply
 * type.
 */
package com.selravan.kids.network.http.request;

import com.selravan.kids.network.http.response.GetUserInfoResult;

import java.lang.reflect.Type;

public class GetUserInfoParams extends BasicParams{

	private static final String VERSION = "1.0";
	private static final String CMD = "getuserinfo";
	public String userid;
	public String userkey;
	public String syschannel = "BLUE-IDEA-海外环境";
	
	public GetUserInfoParams(String userid, String userkey) {
		this.userid = userid;
		this.userkey = userkey;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public String getCmd() {
		return CMD;
	}
	
	@Override
	public Type getResponsePojo() {
		return GetUserInfoResult.class;
	}
}
