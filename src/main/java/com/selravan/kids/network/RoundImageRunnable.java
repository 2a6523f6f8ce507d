/*
 * Builds one framed upload from the saved picture file and the account's user key, sends it on a
 * new socket to the file port read from the server config, and reads a single reply. The result
 * starts as failure and changes only when the reply confirms, so a missing file, a socket error or
 * any other reply all end as failure. The socket is closed before the handler gets its single
 * message.
 */
package com.selravan.kids.network;

import android.graphics.Bitmap;
import android.os.Handler;

import com.android.volley.socket.DnsUtil;
import com.android.volley.socket.IOUtil;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketStack;
import com.google.gson.JsonObject;
import com.selravan.kids.activities.TerminalInfoActivity;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.networknew.socket.SocketEngine;

import org.greenrobot.eventbus.EventBus;

import java.net.Socket;

/**
 * Uploads a watch's icon, the picture the caller saved at path, on the file port: CMD, the JSON
 * length (4 bytes), the JSON {"userkey","userterminalid"}, the picture; the server answers CMD.
 * On success the path becomes the watch's icon and the handler gets ROUND_IMAGE_COMPLETE,
 * otherwise UPLOAD_PIC_FAILED.
 */
public class RoundImageRunnable implements Runnable {

    /**
     * Written as the first request byte and expected back as the first reply byte.
     */
    public static final byte CMD = 11;

    private final String path;
    private final String userterminalid;
    private final Handler handler;
    private final String ip;

    public RoundImageRunnable(Bitmap bitmap, String path, String userterminalid, Handler handler, String ip) {
        this.path = path;
        this.userterminalid = userterminalid;
        this.handler = handler;
        this.ip = ip;
    }

    @Override
    public void run() {
        int what = TerminalInfoActivity.UPLOAD_PIC_FAILED;
        Socket socket = null;
        try {
            // A null result skips the send entirely and the run reports failure.
            byte[] picture = IOUtil.file2Bytes(path);
            if (picture != null) {
                JsonObject json = new JsonObject();
                json.addProperty("userkey", new AppDefault().getUserkey());
                json.addProperty("userterminalid", userterminalid);
                byte[] head = json.toString().getBytes(SocketEngine.UTF_8);
                // One command byte and four length bytes precede the JSON: for a 40-byte JSON and
                // a 1000-byte picture the buffer is 1045 bytes, with the JSON at offsets 5 to 44
                // and the picture from 45.
                byte[] request = new byte[5 + head.length + picture.length];
                request[0] = CMD;
                // The length tells the server where the JSON ends and the picture begins.
                System.arraycopy(IOUtil.wrapInt(head.length), 0, request, 1, 4);
                System.arraycopy(head, 0, request, 5, head.length);
                System.arraycopy(picture, 0, request, 5 + head.length, picture.length);

                int port = new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir() + "/server_config").getServerAddress().filePort;
                socket = new Socket(DnsUtil.getAddress(ip), port);
                socket.setSoTimeout(SocketEngine.TIME_OUT);
                SocketStack.send(socket, request);
                byte[] response = SocketStack.receive(socket);
                // An empty reply or any other first byte counts as failure.
                if (response.length > 0 && response[0] == CMD) {
                    // The cached icon switches to the local file only after the server confirms.
                    new UserTerminalDefault(userterminalid).setIconPath(path);
                    // the main screens redraw the watch heads, as after a profile change
                    EventBus.getDefault().post(new StringMessage("3"));
                    what = TerminalInfoActivity.ROUND_IMAGE_COMPLETE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        handler.sendEmptyMessage(what);
    }
}
