/*
 * Describes the HTTP profile-update request. Its profile fields are public, and the version and
 * command come from overrides rather than from a superclass constructor argument. An optional
 * image path travels as filename, and getFile turns it into a File, or returns null when there is
 * no path.
 */
package com.selravan.kids.network.http.request;

import java.io.File;

public class UpdateUserInfoParams extends BasicParams{

	public String userid;
	public String userkey;
	public String name;
	private static final String VERSION = "1.0";
	private static final String CMD = "updateuserinfo";
	public String address;
	public String area;
	public String description;
	public int sex;
	public int age;
	public String filename;
	public String fileextraname;
	
	public String syschannel = "BLUE-IDEA-海外环境";
	
	public UpdateUserInfoParams(String userid, String userkey, String name,
			String address, String area, String description, int sex, int age,
			String filename) {
		super();
		this.userid = userid;
		this.userkey = userkey;
		this.name = name;
		this.address = address;
		this.area = area;
		this.description = description;
		this.sex = sex;
		this.age = age;
		this.filename = filename;
		// The extension is set only when a path is given, so a request without a picture leaves
		// fileextraname null.
		if(filename!=null){
			fileextraname = "png";
		}
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public String getCmd() {
		return CMD;
	}
	
	@Override
	public File getFile() {
		if(filename!=null){
			return new File(filename);
		}
		return null;
	}

}
