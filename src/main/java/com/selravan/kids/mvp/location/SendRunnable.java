/*
 * Opens a socket to the configured server, sends the request and starts a ReceiveRunnable on the
 * same socket. It then keeps the connection alive by sleeping in one-second steps and sending the
 * heartbeat every 25 ticks, until the callback reports a timeout. Finally it sets
 * closeSocketBySelf and closes the socket, so the receiver's failing read is reported as code 2
 * rather than 1.
 */
package com.selravan.kids.mvp.location;

import android.os.SystemClock;

import com.android.volley.socket.DnsUtil;
import com.android.volley.socket.ServerAddress;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketStack;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.response.LocationResult;

import common.utils.MyLogger;
import common.utils.NetUtil;

import java.io.IOException;
import java.net.Socket;

public class SendRunnable implements Runnable {
    private LocationCallBack callback;
    private String params;
    private Socket socket;
    private String heart;

    public SendRunnable(String params, LocationCallBack callback, String heart) {
        this.callback = callback;
        this.params = params;
        this.heart = heart;
    }

    @Override
    public void run() {
        boolean opened = initSocket();

        // If the socket cannot be opened, the callback gets code 1 and the method returns before
        // any receiver is started.
        if (!opened) {
            callBack(1,null); // open socket failed
            return;
        }

        sendParams(params);
        // The receiver starts only after the request has been written, and it reads from this same
        // socket.
        NetUtil.execute(new ReceiveRunnable(socket, callback));
        int tick = 0;
        // Each tick takes about one second. Ticks 25, 50, 75 and so on send the heartbeat, roughly
        // every 25 seconds, until checkTimeout returns true.
        while (!callback.checkTimeout()) {
            SystemClock.sleep(1000);
            tick++;
            // send a heartbeat every 25 seconds
            if (tick % 25 == 0) {
                sendParams(heart);
            }
        }
        // Must be set before closeSocket. ReceiveRunnable checks this flag when its read fails, to
        // report 2 instead of 1 and to skip invalidate.
        callback.closeSocketBySelf = true;
        closeSocket();
    }

    private void callBack(int result, LocationResult.Data data) {
        if (callback != null) {
            if (data != null) {
                data.googleLng = data.origilng;
                data.googleLat = data.origilat;
            }
            callback.onReceiveLocation(result,data);
        }
    }

    /**
     * Reads the server address through SocketAddressSwitcher from server_config in the app files
     * directory and resolves the host with DnsUtil. Any exception returns false and leaves socket
     * null.
     */
    private boolean initSocket() {
        boolean opened = false;
        try {
            SocketAddressSwitcher switcher = new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir() + "/server_config");
            ServerAddress address = switcher.getServerAddress();
            socket = new Socket(DnsUtil.getAddress(address.ip), address.port);
            socket.setKeepAlive(true);
            opened = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opened;
    }

    /**
     * socket is reset to null in finally even when close throws.
     */
    private void closeSocket() {
        if (socket != null) {
            try {
                if (!socket.isClosed()) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    }

    /**
     * Sends the text as UTF-8 bytes. On an IOException the shared callback is invalidated.
     */
    private void sendParams(String params) {
        MyLogger.jLog().i(params);
        try {
            SocketStack.send(socket, params.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            callback.invalidate();
        }
    }


}
