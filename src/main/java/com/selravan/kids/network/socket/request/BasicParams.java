package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.BasicResult;

import java.lang.reflect.Type;

/**
 * Base of the socket requests. Gson writes the command as "cmd" next to the subclass fields, so
 * no field here may share a name with a subclass field.
 */
public abstract class BasicParams {

	private String cmd;

	public BasicParams(String cmd) {
		this.cmd = cmd;
	}

	public Type getResponsePojo() {
		return BasicResult.class;
	}
}
