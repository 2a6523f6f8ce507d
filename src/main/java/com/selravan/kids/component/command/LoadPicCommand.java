/*
 * Builds a request from one command byte followed by the UTF-8 JSON body. It opens a plain socket
 * to the given host on the file port read from the server_config file, sends the request through
 * SocketStack and writes the reply's payload to iconPath. Each execute opens and closes its own
 * socket, so an instance holds no connection between calls.
 */
package com.selravan.kids.component.command;

import com.android.volley.socket.DnsUtil;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketStack;
import com.google.gson.JsonObject;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.networknew.socket.SocketEngine;

import java.io.FileOutputStream;
import java.net.Socket;

/**
 * Downloads a watch's icon on the file port: request CMD followed by the JSON
 * {"userkey","userterminalid"}, reply CMD followed by the picture. A reply of CMD alone means the
 * watch has no icon.
 */
public class LoadPicCommand {

    public static final byte CMD = 10;

    private final String userkey;
    private final String userterminalid;
    private final String iconPath;
    private final String ip;

    public LoadPicCommand(String userkey, String userterminalid, String iconPath, String ip) {
        this.userkey = userkey;
        this.userterminalid = userterminalid;
        this.iconPath = iconPath;
        this.ip = ip;
    }

    /**
     * 200 when the icon is stored at iconPath, -1 otherwise.
     */
    public int execute() {
        JsonObject json = new JsonObject();
        json.addProperty("userkey", userkey);
        json.addProperty("userterminalid", userterminalid);
        byte[] body = json.toString().getBytes(SocketEngine.UTF_8);
        // Example: a 40-byte JSON body gives a 41-byte request, with CMD (10) at index 0 and the
        // body starting at index 1.
        byte[] request = new byte[body.length + 1];
        request[0] = CMD;
        System.arraycopy(body, 0, request, 1, body.length);

        int port = new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir() + "/server_config").getServerAddress().filePort;
        Socket socket = null;
        try {
            socket = new Socket(DnsUtil.getAddress(ip), port);
            // A read that waits longer than SocketEngine.TIME_OUT throws, lands in the catch and
            // makes execute return -1.
            socket.setSoTimeout(SocketEngine.TIME_OUT);
            SocketStack.send(socket, request);
            byte[] response = SocketStack.receive(socket);
            // A reply of length 1 or one with another first byte leaves iconPath untouched and
            // returns -1.
            if (response.length > 1 && response[0] == CMD) {
                FileOutputStream fos = new FileOutputStream(iconPath);
                try {
                    // The leading CMD byte is skipped, so a 1001-byte reply writes 1000 picture
                    // bytes.
                    fos.write(response, 1, response.length - 1);
                } finally {
                    fos.close();
                }
                return 200;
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
        return -1;
    }
}
