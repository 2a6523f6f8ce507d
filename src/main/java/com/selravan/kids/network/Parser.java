package com.selravan.kids.network;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * Reads a reply's JSON text into the given class.
 */
public class Parser {

	private static final Gson gson = new Gson();

	public static <T> T parse(NetworkResponse response, Type type) {
		return gson.fromJson(new String(response.data, Charset.forName("UTF-8")), type);
	}
}
