/*
 * Holds the arguments of a history query: user key, terminal id, date string and flag, stored as
 * given. The command name is fixed per instance, and cmd() returns it to HttpParams callers.
 */
package com.selravan.kids.networknew.http.request;

import com.selravan.kids.baseNew.BaseParams;
import com.selravan.kids.networknew.socket.HttpParams;

public class GetBloodHistoryParams extends BaseParams implements HttpParams {

	private String cmd = "healthydataqueryhandler";
	private String userkey;
	private String terminalid;
	private String strdate;
	private String flag;
	
	public GetBloodHistoryParams(String userkey, String terminalid, String strdate, String flag) {
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.strdate = strdate;
		this.flag = flag;
	}

	@Override
	public String cmd() {
		return cmd;
	}

}
