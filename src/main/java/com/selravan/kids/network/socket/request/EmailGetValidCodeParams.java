/*
 * Requests a mail validation code through getmailvalidcode, carrying only the address and the
 * fixed channel.
 */
package com.selravan.kids.network.socket.request;

public class EmailGetValidCodeParams extends BasicParams{

	private String channel = "BLUE-IDEA";
	private String mail;
	
	public EmailGetValidCodeParams(String mail) {
		super("getmailvalidcode");
		this.mail = mail;
	}

}
