/*
 * Sends heartratemodeupdate for one terminal with btime, etime, mode and heartrateopen. All are
 * strings stored exactly as passed, and no reply type is overridden here.
 */
package com.selravan.kids.network.socket.request;

public class HeartRateModeUpdateParams extends BasicParams {

	public HeartRateModeUpdateParams(String userkey, String terminalid,
			String btime, String etime, String mode, String heartrateopen) {
		super("heartratemodeupdate");
		this.userkey = userkey;
		this.terminalid = terminalid;
		this.btime = btime;
		this.etime = etime;
		this.mode = mode;
		this.heartrateopen = heartrateopen;
	}
	
	private String channel = "BLUE-IDEA";
	private String userkey;
	private String terminalid;
	private String btime;
	private String etime;
	private String mode;
	private String heartrateopen;
}
