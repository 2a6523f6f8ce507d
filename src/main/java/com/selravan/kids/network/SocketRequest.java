package com.selravan.kids.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selravan.kids.network.socket.request.BasicParams;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * One JSON request on the socket queue: the body is the Gson JSON of the params, the reply is
 * read into params.getResponsePojo(). The listener may be null.
 */
public class SocketRequest<T> extends Request<T> {

	private final Object params;
	private final Type responsePojo;
	private final NetworkListener<T> listener;

	public SocketRequest(BasicParams params, NetworkListener<T> listener) {
		this("", params, params.getResponsePojo(), listener);
	}

	/**
	 * For HttpRequest: a request to url whose reply is read and delivered the same way.
	 */
	SocketRequest(String url, Object params, Type responsePojo, NetworkListener<T> listener) {
		super(Method.POST, url, null);
		this.params = params;
		this.responsePojo = responsePojo;
		this.listener = listener;
		setShouldCache(false);
	}

	@Override
	public byte[] getBody() {
		return new Gson().toJson(params).getBytes(Charset.forName("UTF-8"));
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			T result = Parser.parse(response, responsePojo);
			if (result == null) {
				return Response.error(new ParseError(response));
			}
			return Response.success(result, null);
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onSuccess(response);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		if (listener != null) {
			listener.onError(error);
		}
	}
}
