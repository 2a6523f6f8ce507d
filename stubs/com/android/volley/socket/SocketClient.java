// Stand-in for the maker's Volley socket extension (not served): the socket request queue.
package com.android.volley.socket;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

public class SocketClient {

    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new NoCache(), initSocketNetwork(context));
        queue.start();
        return queue;
    }

    public static SocketNetwork initSocketNetwork(Context context) {
        return new SocketNetwork(context);
    }
}
