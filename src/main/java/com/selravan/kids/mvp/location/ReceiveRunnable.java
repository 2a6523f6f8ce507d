/*
 * Reads replies from an already open socket in a loop and parses each one as LocationActiveResult.
 * Each result state is mapped to a callback code: 200 means final, 101 means intermediate, 102
 * means failed, 1 means the connection dropped and 2 means SendRunnable closed the socket itself.
 * It shares one LocationCallBack with SendRunnable. The sender sets closeSocketBySelf before
 * closing the socket, and this runnable reads that flag to choose between codes 1 and 2.
 */
package com.selravan.kids.mvp.location;

import com.android.volley.socket.SocketStack;
import com.selravan.kids.network.socket.response.LocationActiveResult;
import com.selravan.kids.network.socket.response.LocationResult;
import com.google.gson.Gson;

import common.utils.GsonFactory;
import common.utils.MyLogger;

import java.net.Socket;

public class ReceiveRunnable implements Runnable {
    private LocationCallBack callBack;
    private Gson gson;
    private Socket socket;
    public ReceiveRunnable(Socket socket, LocationCallBack callBack){
        this.socket = socket;
        this.callBack = callBack;
    }
    @Override
    public void run() {
        gson = GsonFactory.newInstance();
        // Runs while the callback reports a positive timeout. Each pass blocks in receiveData
        // until a message arrives or the read fails.
        while (callBack.getTimeout() > 0) {
            String response = receiveData();

            // A null response means the read threw. closeSocketBySelf separates the sender's own
            // close (code 2) from a lost connection (code 1 plus invalidate).
            if (response == null) {
                if (callBack.closeSocketBySelf) { // proactively close socket
                    callBack.onReceiveLocation(2,null); // close socket by self
                } else {
                    callBack.onReceiveLocation(1,null); // connect server failed
                    callBack.invalidate();
                }
                break;
            }

            LocationActiveResult result = gson.fromJson(response, LocationActiveResult.class);

            // Replies with a non-zero code are skipped, and the loop waits for the next message.
            if (result.code != 0) {
                continue;
            }

            // 对获取坐标(包括同步时间)的处理
            switch (result.result.state) {
                case 0:
                case 1:
                    callBack(200, result.result.content, true);
                    break;
                // State 2 delivers partial content as 101 without invalidating. The continue skips
                // the break below, so reading goes on.
                case 2: // intermediate result, keep receiving
                    callBack(101,result.result.content,false);
                    continue;
                case 3:
                case 4:
                case 5:
                    callBack(102, null, true);
                    break;
                default:
                    continue;
            }
            // Reached only after a final or failed state, and it stops any further reads.
            break;
        }
    }

    /**
     * Copies origilat and origilng into the google fields before delivery. The callback is
     * invalidated only for final outcomes.
     */
    private void callBack(int result, LocationResult.Data data, boolean invalidate) {
        if (invalidate) {
            callBack.invalidate();
        }
        if (data != null) {
            data.googleLng = data.origilng;
            data.googleLat = data.origilat;
        }
        callBack.onReceiveLocation(result,data);
    }

    /**
     * Returns null if SocketStack.receive throws. The bytes are decoded with the platform default
     * charset.
     */
    private String receiveData() {
        String response = null;
        try {
            byte[] responseBytes = SocketStack.receive(socket);
            response = new String(responseBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLogger.jLog().i(response);
        return response;
    }
}
