/*
 * Holds user key, terminal id and flag for a settings query. The command name is fixed per
 * instance, and cmd() returns it to HttpParams callers.
 */
package com.selravan.kids.networknew.http.request;

import com.selravan.kids.baseNew.BaseParams;
import com.selravan.kids.networknew.socket.HttpParams;

public class GetBloodSetParams extends BaseParams implements HttpParams {

	private String cmd = "healthydatamodequeryhandler";
	private String userkey;
	private String terminalid;
	private String flag;
	
	public GetBloodSetParams(String userkey, String terminalid, String flag) {
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.flag = flag;
	}

	@Override
	public String cmd() {
		return cmd;
	}

}
