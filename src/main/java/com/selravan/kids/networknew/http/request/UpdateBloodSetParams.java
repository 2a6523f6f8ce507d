/*
 * Holds a settings update: user key, terminal id, begin and end times, mode, open value and flag,
 * all stored as given. cmd() returns the fixed command name to HttpParams callers.
 */
package com.selravan.kids.networknew.http.request;

import com.selravan.kids.baseNew.BaseParams;
import com.selravan.kids.networknew.socket.HttpParams;

public class UpdateBloodSetParams extends BaseParams implements HttpParams {

	private String cmd = "healthydatamodeupdatehandler";
	private String userkey;
	private String terminalid;
	private String btime;
	private String etime;
	private String mode;
	private String open;
	private String flag;
	
	public UpdateBloodSetParams(String userkey, String terminalid, String btime, String etime, String mode, String open, String flag) {
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.btime = btime;
		this.etime = etime;
		this.mode = mode;
		this.open = open;
		this.flag = flag;
	}

	@Override
	public String cmd() {
		return cmd;
	}

}
