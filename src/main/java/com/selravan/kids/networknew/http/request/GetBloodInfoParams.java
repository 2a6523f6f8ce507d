/*
 * Carries user key, user id, terminal id and flag for a fixed command. Unlike its sibling params
 * classes, it does not implement HttpParams, so it has no cmd() accessor of its own here.
 */
package com.selravan.kids.networknew.http.request;

import com.selravan.kids.baseNew.BaseParams;

public class GetBloodInfoParams extends BaseParams {

	private String cmd = "healthydataactive";
	private String userkey;
	private String userid;
	private String terminalid;
	
	private String flag;
	
	public GetBloodInfoParams(String userkey, String userid, String terminalid, String flag) {
		this.userkey = userkey;
		this.userid = userid;
		this.terminalid = terminalid;
		this.flag = flag;
	}
}
