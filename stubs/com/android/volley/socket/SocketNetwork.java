// Stand-in for the maker's Volley socket extension (not served): JSON requests on the app's secure engine.
package com.android.volley.socket;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.networknew.codec.CoderFactory;
import com.selravan.kids.networknew.codec.KeyTimeoutException;
import com.selravan.kids.networknew.socket.SecureStringSocketEngine;
import com.selravan.kids.networknew.socket.SocketEngine;

import java.io.IOException;

/**
 * Each request is one connection to the setting's JSON port: key exchange when needed, one
 * request frame, one reply frame. A reply shorter than 6 bytes (key expired) is retried once.
 */
public class SocketNetwork implements Network {

    private final SocketAddressSwitcher switcher;
    private final CoderFactory coderFactory;

    public SocketNetwork(Context context) {
        switcher = new SocketAddressSwitcher(context.getFilesDir() + "/server_config");
        coderFactory = MyApplication.getInstance().getNetworkClient().getCoderFactory();
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        byte[] body = request.getBody();
        try {
            String response = exchange(new String(body, SocketEngine.UTF_8));
            return new NetworkResponse(response.getBytes(SocketEngine.UTF_8));
        } catch (IOException e) {
            throw new NetworkError(e);
        }
    }

    public void performMultiRequest(MultiRequest request) throws IOException {
        String json;
        while ((json = request.takeRequest()) != null) {
            request.onResponse(exchange(json));
        }
    }

    private String exchange(String json) throws IOException {
        ServerAddress address = switcher.getServerAddress();
        SecureStringSocketEngine engine = new SecureStringSocketEngine(address.ip, address.port, coderFactory);
        boolean retried = false;
        while (true) {
            try {
                engine.connect();
                engine.write(json);
                return engine.read();
            } catch (KeyTimeoutException e) {
                if (retried) {
                    throw new IOException(e);
                }
                retried = true;
            } finally {
                engine.disconnect();
            }
        }
    }
}
