// Stand-in for the maker's Volley HTTP extension (not served): served Volley on the setting's HTTP address.
package com.android.volley.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class HttpClient {

    public static RequestQueue newRequestQueue(Context context) {
        final SocketAddressSwitcher switcher = new SocketAddressSwitcher(context.getFilesDir() + "/server_config");
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return switcher.url(originalUrl);
            }
        });
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(stack));
        queue.start();
        return queue;
    }
}
