package com.selravan.kids.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.selravan.kids.network.http.request.BasicParams;
import com.selravan.kids.networknew.MyConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * One HTTP request on the HTTP queue: a multipart POST with the headers "cmd" and "version", the
 * part "eqcjson" (Gson JSON of the params) and, when the params carry a file, the part "f". The
 * reply is read into params.getResponsePojo(). The listener may be null.
 */
public class HttpRequest<T> extends Request<T> {

	private static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

	private final BasicParams params;
	private final NetworkListener<T> listener;
	private MultipartBody body;

	public HttpRequest(BasicParams params, NetworkListener<T> listener) {
		super(Method.POST, MyConstants.HTTP_API_URL, null);
		this.params = params;
		this.listener = listener;
		setShouldCache(false);
		setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1f));
	}

	private MultipartBody body() {
		if (body == null) {
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("eqcjson", new Gson().toJson(params));
			File file = params.getFile();
			if (file != null && file.exists()) {
				builder.addFormDataPart("f", file.getName(), RequestBody.create(MEDIA_TYPE, file));
			}
			body = builder.build();
		}
		return body;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		headers.put("cmd", params.getCmd());
		headers.put("version", params.getVersion());
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return body().contentType().toString();
	}

	@Override
	public byte[] getBody() {
		try {
			Buffer buffer = new Buffer();
			body().writeTo(buffer);
			return buffer.readByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			T result = Parser.parse(response, params.getResponsePojo());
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
