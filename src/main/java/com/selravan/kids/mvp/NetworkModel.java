package com.selravan.kids.mvp;

import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.HttpRequest;
import com.selravan.kids.network.SocketRequest;

/**
 * Sends requests of the old layer on the app's queues; the listener is answered on the main
 * thread. onStop cancels every request this model sent that is not answered yet.
 */
public class NetworkModel {

	public void loadDataFromServer(SocketRequest<?> request) {
		request.setTag(this);
		MyApplication.getInstance().getSocketRequestQueue().add(request);
	}

	public void loadDataFromServer(HttpRequest<?> request) {
		request.setTag(this);
		MyApplication.getInstance().getHttpRequestQueue().add(request);
	}

	public void onStop() {
		MyApplication.getInstance().getSocketRequestQueue().cancelAll(this);
		MyApplication.getInstance().getHttpRequestQueue().cancelAll(this);
	}
}
