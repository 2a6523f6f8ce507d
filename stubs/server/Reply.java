// Stand-in server for the watch cloud server: reply shapes.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class Reply {

    public static final int CODE_BAD_USERKEY = 9;

    private static final Gson gson = new Gson();

    public static JsonObject ok(Object result) {
        JsonObject o = code(0, "ok");
        if (result != null) {
            o.add("result", gson.toJsonTree(result));
        }
        return o;
    }

    /**
     * The answer to a userkey no user holds.
     */
    public static JsonObject badKey() {
        return code(CODE_BAD_USERKEY, "invalid userkey");
    }

    public static JsonObject code(int code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        return o;
    }
}
