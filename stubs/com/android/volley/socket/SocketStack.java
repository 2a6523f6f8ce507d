// Stand-in for the maker's Volley socket extension (not served): frames on a caller's socket, coded by the app's CoderFactory.
package com.android.volley.socket;

import com.selravan.kids.component.MyApplication;
import com.selravan.kids.networknew.codec.Coder;
import com.selravan.kids.networknew.codec.KeyTimeoutException;
import com.selravan.kids.networknew.socket.BinarySocketEngine;
import com.selravan.kids.networknew.socket.SocketEngine;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One frame each way. The key exchange runs on the same socket before its first frame when the
 * app has no key. Base64 is used except on the setting's file port.
 */
public class SocketStack {

    private static final Map<Socket, Coder> coders = new WeakHashMap<>();

    public static void send(Socket socket, byte[] data) throws IOException {
        Coder coder = coder(socket);
        writeFrame(socket, coder.encode(data, useBase64(socket)));
    }

    public static byte[] receive(Socket socket) throws IOException {
        Coder coder = coder(socket);
        try {
            return coder.decode(readFrame(socket), useBase64(socket));
        } catch (KeyTimeoutException e) {
            throw new IOException(e);
        }
    }

    private static Coder coder(Socket socket) {
        synchronized (coders) {
            Coder coder = coders.get(socket);
            if (coder == null) {
                coder = MyApplication.getInstance().getNetworkClient().getCoderFactory().getCoder(new SocketFrames(socket));
                coders.put(socket, coder);
            }
            return coder;
        }
    }

    private static boolean useBase64(Socket socket) {
        return socket.getPort() != new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir() + "/server_config").getServerAddress().filePort;
    }

    private static void writeFrame(Socket socket, byte[] frame) throws IOException {
        byte[] data = new byte[frame.length + 4];
        System.arraycopy(IOUtil.wrapInt(frame.length), 0, data, 0, 4);
        System.arraycopy(frame, 0, data, 4, frame.length);
        OutputStream out = socket.getOutputStream();
        out.write(data);
        out.flush();
    }

    private static byte[] readFrame(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        int length = in.readInt();
        if (length > SocketEngine.RECEIVE_LIMIT || length < 0) {
            throw new IOException("error response, bytesCount:" + length);
        }
        byte[] frame = new byte[length];
        in.readFully(frame);
        return frame;
    }

    /**
     * The caller's socket as an engine for the key exchange.
     */
    private static class SocketFrames extends BinarySocketEngine {

        private final Socket socket;

        SocketFrames(Socket socket) {
            super(socket.getInetAddress().getHostAddress(), socket.getPort());
            this.socket = socket;
        }

        @Override
        public void connect() {
        }

        @Override
        public void write(byte[] data) throws IOException {
            writeFrame(socket, data);
        }

        @Override
        public byte[] read() throws IOException {
            return readFrame(socket);
        }

        @Override
        public void disconnect() {
        }
    }
}
