package com.selravan.kids.network;

import android.os.Handler;
import android.os.Message;

import com.android.volley.socket.SocketClient;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.request.SetMonitorParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.Phone;

/**
 * Asks the watch to call back. The handler gets what 1 with the phone when the server accepts,
 * 3 when the watch is off (code 2), 2 for any other answer or failure.
 */
public class SetMonitorRunnable implements Runnable {

    public static final int CODE_POWER_OFF = 2;

    private final Handler handler;
    private final SetMonitorParams params;
    private final Phone phone;

    public SetMonitorRunnable(Handler handler, SetMonitorParams params, Phone phone) {
        this.handler = handler;
        this.params = params;
        this.phone = phone;
    }

    @Override
    public void run() {
        Message message = Message.obtain();
        message.what = 2;
        try {
            BasicResult result = Parser.parse(SocketClient.initSocketNetwork(MyApplication.getInstance())
                    .performRequest(new SocketRequest<BasicResult>(params, null)), BasicResult.class);
            if (result.code == 0) {
                message.what = 1;
                message.obj = phone;
            } else if (result.code == CODE_POWER_OFF) {
                message.what = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendMessage(message);
    }
}
