/*
 * Updates the user's details for one terminal with updateuserterminalinfo2. Both constructors set
 * key, terminal, username and relation, and the longer one also sets phone and areacode.
 */
package com.selravan.kids.network.socket.request;

public class UpdateUserTerminalInfo2Params extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String terminalid;
    private String areacode;
    /**
     * Public, so username and relation can still be changed after construction.
     */
    public String username;

    public String relation;
	private String phone;

    /**
     * The short form leaves phone and areacode null.
     */
    public UpdateUserTerminalInfo2Params(String userkey, String terminalid, String username, String relation) {
        super("updateuserterminalinfo2");
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.username = username;
        this.relation = relation;
    }
    public UpdateUserTerminalInfo2Params(String userkey, String terminalid, String username, String relation,String phone,String areacode) {
        super("updateuserterminalinfo2");
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.username = username;
        this.relation = relation;
		this.phone = phone;
		this.areacode = areacode;
    }

}
