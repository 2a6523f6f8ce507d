/*
 * Writes blackboard data for a terminal under askuserterminal. It carries the same user, terminal
 * and type fields as GetTerminalAskData, plus currentnum and reward.
 */
package com.selravan.kids.network.socket.request;

public class SetAiZhiShiBlackboardDataParam extends BasicParams {

	String channel = "BLUE-IDEA";
	String userid;
	String userkey;

	String terminalid;
	int type; 
	int currentnum;
	String reward;
	
	public SetAiZhiShiBlackboardDataParam(String userid, String userkey, String terminalid, int type, int currentnum, String reward) {
		super("askuserterminal");
		this.userid = userid;
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.type = type;
		this.currentnum = currentnum;
		this.reward = reward;
	}
	
}
