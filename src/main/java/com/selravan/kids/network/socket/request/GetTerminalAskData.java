/*
 * Queries terminal ask data with the getaskuserterminal command, carrying user, terminal and an
 * int type, and names TerminalAskDataResult as the reply type. Its fields are package-private
 * rather than private.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.TerminalAskDataResult;

import java.lang.reflect.Type;

public class GetTerminalAskData extends BasicParams{

	private String channel = "BLUE-IDEA";
	String userid;
	String userkey;
	String terminalid;
	int type;
	
	public GetTerminalAskData(String userid, String userkey, String terminalid, int type) {
		super("getaskuserterminal");
		this.userid = userid;
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.type = type;
	}

	@Override
	public Type getResponsePojo() {
		return TerminalAskDataResult.class;
	}
}
