/*
 * Requests a validation code with the getvalidcode command, carrying phone number, country and the
 * fixed channel.
 */
package com.selravan.kids.network.socket.request;

public class GetValidCodeParams extends BasicParams{

	private String channel = "BLUE-IDEA";
	private String phone;

	private String country;
	
	public GetValidCodeParams(String phone, String country) {
		super("getvalidcode");
		this.phone = phone;
		this.country = country;
	}
	
}
