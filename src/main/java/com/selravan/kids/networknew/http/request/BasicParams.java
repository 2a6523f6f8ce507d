/*
 * Describes a request: subclasses give version and command, and may override the defaults of no
 * attached file and a BasicResult response type.
 */
package com.selravan.kids.networknew.http.request;

import com.selravan.kids.network.http.response.BasicResult;

import java.io.File;
import java.lang.reflect.Type;

public abstract class BasicParams {

	public abstract String getVersion();
	
	public abstract String getCmd();
	
	public File getFile(){
		return null;
	}

	public Type getResponsePojo(){
		return BasicResult.class;
	}
}
