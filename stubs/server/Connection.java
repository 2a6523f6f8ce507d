// Stand-in server for the watch cloud server: one client connection on the JSON or the file port.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Frames of a 4-byte length and the payload. Reads requests until the client closes; getkey is
 * answered in plaintext on the same connection. A reply is SECRET when the request was, plaintext
 * otherwise. A SECRET frame of an unknown appid gets an empty frame (the client then renews its
 * key).
 */
class Connection implements Runnable, Request.Channel {

    private static final Gson gson = new Gson();

    private final StandInServer server;
    private final Socket socket;
    private final boolean json;
    private final DataInputStream in;
    private final OutputStream out;
    private byte[] key;
    private int requests;

    Connection(StandInServer server, Socket socket, boolean json) throws IOException {
        this.server = server;
        this.socket = socket;
        this.json = json;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
    }

    @Override
    public void run() {
        try {
            if (json) {
                JsonObject request;
                while ((request = next()) != null) {
                    answer(request);
                }
            } else {
                byte[] request;
                while ((request = nextPayload()) != null) {
                    answerFile(request);
                }
            }
        } catch (IOException e) {
            if (!socket.isClosed()) {
                State.log("connection ended: " + e);
            }
        } finally {
            server.closed(this);
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void answer(JsonObject request) throws IOException {
        String cmd = request.has("cmd") ? request.get("cmd").getAsString() : null;
        requests++;
        State.log("json " + (key != null ? "secret " : "plain ") + request);
        Command command = cmd == null ? null : Commands.get(cmd);
        Object reply;
        if (command == null) {
            reply = Reply.code(-1, "unknown command: " + cmd);
        } else {
            try {
                reply = command.handle(new Request(request, server.state(), null, this));
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.code(-1, String.valueOf(e));
            }
        }
        if (reply != null) {
            push(reply);
        }
    }

    private void answerFile(byte[] request) throws IOException {
        int cmd = request[0] & 0xff;
        byte[] body = new byte[request.length - 1];
        System.arraycopy(request, 1, body, 0, body.length);
        State.log("file cmd " + cmd + ", " + body.length + " bytes");
        FileCommand command = Commands.getFile(cmd);
        byte[] reply;
        if (command == null) {
            reply = new byte[]{(byte) 0xff};
        } else {
            try {
                reply = command.handle(new FileRequest(cmd, body, server.state()));
            } catch (Exception e) {
                e.printStackTrace();
                reply = new byte[]{(byte) 0xff};
            }
        }
        if (reply != null) {
            send(reply);
        }
    }

    @Override
    public void push(Object frame) throws IOException {
        JsonElement tree = frame instanceof JsonElement ? (JsonElement) frame : gson.toJsonTree(frame);
        send(tree.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean first() {
        return requests == 1;
    }

    private JsonObject next() throws IOException {
        byte[] payload = nextPayload();
        return payload == null ? null : JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * The next request payload in plaintext, after any getkey; null at the end of the stream.
     */
    private byte[] nextPayload() throws IOException {
        while (true) {
            byte[] frame = readFrame();
            if (frame == null) {
                return null;
            }
            byte[] payload;
            if (Keys.isSecret(frame)) {
                byte[] frameKey = server.keys().keyOf(frame);
                payload = null;
                if (frameKey != null) {
                    try {
                        payload = Keys.open(frame, frameKey, json);
                        key = frameKey;
                    } catch (Exception e) {
                        payload = null;
                    }
                }
                if (payload == null) {
                    State.log("unknown or expired key: short frame");
                    key = null;
                    writeFrame(new byte[0]);
                    continue;
                }
            } else {
                key = null;
                payload = frame;
            }
            if (payload.length > 0 && payload[0] == '{') {
                JsonObject o = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
                if (o.has("cmd") && "getkey".equals(o.get("cmd").getAsString())) {
                    try {
                        writeFrame(server.keys().getkey(o.get("pubkey").getAsString()).toString().getBytes(StandardCharsets.UTF_8));
                        State.log("getkey answered");
                    } catch (Exception e) {
                        e.printStackTrace();
                        writeFrame(Reply.code(-1, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
                    }
                    continue;
                }
            }
            return payload;
        }
    }

    private synchronized void send(byte[] payload) throws IOException {
        if (key != null) {
            try {
                payload = Keys.seal(payload, key, json);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        writeFrame(payload);
    }

    private byte[] readFrame() throws IOException {
        int length;
        try {
            length = in.readInt();
        } catch (EOFException e) {
            return null;
        }
        if (length < 0 || length > 10 * 1024 * 1024) {
            throw new IOException("bad frame length " + length);
        }
        byte[] frame = new byte[length];
        in.readFully(frame);
        return frame;
    }

    private synchronized void writeFrame(byte[] frame) throws IOException {
        byte[] data = new byte[frame.length + 4];
        data[0] = (byte) (frame.length >>> 24);
        data[1] = (byte) (frame.length >>> 16);
        data[2] = (byte) (frame.length >>> 8);
        data[3] = (byte) frame.length;
        System.arraycopy(frame, 0, data, 4, frame.length);
        out.write(data);
        out.flush();
    }
}
