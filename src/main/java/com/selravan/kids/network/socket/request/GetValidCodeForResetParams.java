/*
 * Has the same phone and country fields as GetValidCodeParams but is sent under the
 * getvalidcodeforreset command.
 */
package com.selravan.kids.network.socket.request;

public class GetValidCodeForResetParams extends BasicParams{

	private String channel = "BLUE-IDEA";
	private String phone;

	private String country;
	
	public GetValidCodeForResetParams(String phone, String country) {
		super("getvalidcodeforreset");
		this.phone = phone;
		this.country = country;
	}
	
}
