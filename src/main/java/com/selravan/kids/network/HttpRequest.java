package com.selravan.kids.network;

import com.android.volley.DefaultRetryPolicy;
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
 * reply is read into params.getResponsePojo() and delivered as in SocketRequest.
 */
public class HttpRequest<T> extends SocketRequest<T> {

	private static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

	private final BasicParams params;
	private MultipartBody body;

	public HttpRequest(BasicParams params, NetworkListener<T> listener) {
		super(MyConstants.HTTP_API_URL, params, params.getResponsePojo(), listener);
		this.params = params;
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
}
