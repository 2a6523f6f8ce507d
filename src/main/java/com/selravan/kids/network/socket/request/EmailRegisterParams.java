/*
 * Registration request for the mailregister command, filled through setters after the no-argument
 * constructor. Every field except channel stays null until it is set.
 */
package com.selravan.kids.network.socket.request;

public class EmailRegisterParams extends BasicParams{
	
	private String channel = "BLUE-IDEA";
	private String username;
	private String userpwd;
	private String phone;
	private String validcode;
	
	public EmailRegisterParams() {
		super("mailregister");
	}
	
	public String getUsername() {
		return username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public String getValidcode() {
		return validcode;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * Writes the same validcode field as setValidcode, so whichever of the two is called last
	 * wins.
	 */
	public void setMailvalidcode(String mailvalidcode) {
		this.validcode = mailvalidcode;
	}
	
	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setValidcode(String validcode) {
		this.validcode = validcode;
	}
}
