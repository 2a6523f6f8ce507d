// Stand-in server for the watch cloud server: one JSON request.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public class Request {

    interface Channel {
        void push(Object frame) throws IOException;

        /**
         * True while the connection's first request is handled.
         */
        boolean first();
    }

    public final JsonObject json;
    public final State state;
    /**
     * The uploaded file of an HTTP request ("f" part), else null.
     */
    public final byte[] file;
    private final Channel channel;

    Request(JsonObject json, State state, byte[] file, Channel channel) {
        this.json = json;
        this.state = state;
        this.file = file;
        this.channel = channel;
    }

    public String str(String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public int num(String key) {
        try {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Sends an extra frame on the same connection (socket requests only).
     */
    public void push(Object frame) throws IOException {
        if (channel == null) {
            throw new IOException("no stream on an HTTP request");
        }
        channel.push(frame);
    }

    /**
     * True for the first request on its socket connection.
     */
    public boolean firstOnConnection() {
        return channel != null && channel.first();
    }
}
