// Stand-in server for the watch cloud server: one request of the file port.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * cmd is the first byte, body the rest. Two body forms: a JSON or a name (json(), text()), or
 * a 4-byte length, a JSON or a name of that length, then the content (head(), headText(), content()).
 */
public class FileRequest {

    public final int cmd;
    public final byte[] body;
    public final State state;

    FileRequest(int cmd, byte[] body, State state) {
        this.cmd = cmd;
        this.body = body;
        this.state = state;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public JsonObject json() {
        return JsonParser.parseString(text()).getAsJsonObject();
    }

    private int headLength() {
        return ((body[0] & 0xff) << 24) | ((body[1] & 0xff) << 16) | ((body[2] & 0xff) << 8) | (body[3] & 0xff);
    }

    public String headText() {
        return new String(body, 4, headLength(), StandardCharsets.UTF_8);
    }

    public JsonObject head() {
        return JsonParser.parseString(headText()).getAsJsonObject();
    }

    public byte[] content() {
        int start = 4 + headLength();
        byte[] content = new byte[body.length - start];
        System.arraycopy(body, start, content, 0, content.length);
        return content;
    }

    /**
     * The command byte followed by the data (none when data is null).
     */
    public byte[] reply(byte[] data) {
        int length = data == null ? 0 : data.length;
        byte[] reply = new byte[length + 1];
        reply[0] = (byte) cmd;
        if (data != null) {
            System.arraycopy(data, 0, reply, 1, length);
        }
        return reply;
    }
}
