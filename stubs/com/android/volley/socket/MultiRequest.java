// Stand-in for the maker's Volley socket extension (not served): a chain of socket requests.
package com.android.volley.socket;

/**
 * The chain goes on while onResponse calls newRequest; an exception from onResponse ends it.
 */
public abstract class MultiRequest {

    private String next;

    protected void newRequest(String json) {
        next = json;
    }

    protected abstract void onResponse(String response);

    String takeRequest() {
        String json = next;
        next = null;
        return json;
    }
}
