/*
 * Forgot-password request: the forgetpass command with phone number, country and the fixed
 * channel, all set once in the constructor.
 */
package com.selravan.kids.network.socket.request;

public class ForgetPassParams extends BasicParams{

	private String channel = "BLUE-IDEA";
	private String phone;

	private String country;
	
	public ForgetPassParams(String phone, String country) {
		super("forgetpass");
		this.phone = phone;
		this.country = country;
	}
	
}
