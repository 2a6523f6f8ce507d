/*
 * Callback pair: receives either a parsed result or a VolleyError.
 */
package com.selravan.kids.network;

import com.android.volley.VolleyError;

public interface NetworkListener<T> {

	void onSuccess(T response);

	void onError(VolleyError error);
}
