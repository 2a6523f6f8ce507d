// Stand-in server for the watch cloud server: login, the watch list, the watch infos and configs, the watch icon.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

public class LoginCommands {

    public static final int CODE_WRONG = 1;
    public static final int FILE_LOAD_ICON = 10;
    public static final int FILE_UPLOAD_ICON = 11;

    public static void register() {
        Commands.register("login", LoginCommands::login);
        Commands.register("terminallist", LoginCommands::terminallist);
        Commands.register("queryuserterminalinfo", LoginCommands::queryuserterminalinfo);
        Commands.register("terminalconfig", LoginCommands::terminalconfig);
        Commands.registerFile(FILE_LOAD_ICON, LoginCommands::loadIcon);
        Commands.registerFile(FILE_UPLOAD_ICON, LoginCommands::uploadIcon);
    }

    /**
     * The user of the request's userkey, null when no user holds it.
     */
    public static JsonObject user(Request req) {
        return req.state.userByKey(req.str("userkey"));
    }

    /**
     * A phone account (with a country) or a mail account. The userkey is made at the first login
     * and kept.
     */
    static Object login(Request req) {
        synchronized (req.state) {
            JsonObject user = req.state.userByName(req.str("username"));
            String country = req.str("country");
            if (user == null || (country != null && !country.isEmpty() && user.has("country")
                    && !user.get("country").getAsString().isEmpty() && !country.equals(user.get("country").getAsString()))) {
                return Reply.code(CODE_WRONG, "no such user");
            }
            if (!user.get("password").getAsString().equals(req.str("userpwd"))) {
                return Reply.code(CODE_WRONG, "wrong password");
            }
            if (!user.has("userkey")) {
                user.addProperty("userkey", req.state.newKey());
            }
            String userkey = user.get("userkey").getAsString();
            JsonObject result = new JsonObject();
            result.addProperty("userid", user.get("userid").getAsString());
            result.addProperty("userkey", userkey);
            result.add("videouserid", user.get("videouserid"));
            result.add("products", user.has("products") ? user.get("products") : new JsonArray());
            return Reply.ok(result);
        }
    }

    static Object terminallist(Request req) {
        synchronized (req.state) {
            JsonObject user = user(req);
            if (user == null) {
                return Reply.badKey();
            }
            JsonArray list = new JsonArray();
            for (JsonObject ut : req.state.terminalsOf(user.get("userid").getAsString())) {
                String terminalid = ut.get("terminalid").getAsString();
                JsonObject terminal = req.state.terminal(terminalid);
                JsonObject t = new JsonObject();
                t.addProperty("isowner", ut.has("isowner") ? ut.get("isowner").getAsInt() : 0);
                t.addProperty("terminalid", terminalid);
                t.addProperty("userterminalid", ut.get("userterminalid").getAsString());
                if (terminal != null && terminal.has("videoterminalid")) {
                    t.add("videoterminalid", terminal.get("videoterminalid"));
                }
                JsonObject icon = new JsonObject();
                icon.addProperty("alarm", req.state.findAll("alarms", "terminalid", terminalid).isEmpty() ? 0 : 1);
                icon.addProperty("silence", req.state.findAll("silences", "terminalid", terminalid).isEmpty() ? 0 : 1);
                icon.addProperty("fencing", req.state.findAll("fences", "terminalid", terminalid).isEmpty() ? 0 : 1);
                t.add("icon", icon);
                list.add(t);
            }
            return Reply.ok(list);
        }
    }

    /**
     * The user's record of each watch in "userterminalid" (ids joined with commas), in that order.
     */
    static Object queryuserterminalinfo(Request req) {
        synchronized (req.state) {
            JsonObject user = user(req);
            if (user == null) {
                return Reply.badKey();
            }
            String ids = req.str("userterminalid");
            JsonArray list = new JsonArray();
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                JsonObject ut = req.state.userTerminal(id.trim());
                if (ut == null || !user.get("userid").getAsString().equals(ut.get("userid").getAsString())) {
                    return Reply.code(CODE_WRONG, "unknown userterminalid " + id);
                }
                list.add(ut.has("info") ? ut.get("info") : new JsonObject());
            }
            return Reply.ok(list);
        }
    }

    /**
     * The watch's config, with its imei.
     */
    static Object terminalconfig(Request req) {
        synchronized (req.state) {
            JsonObject user = user(req);
            if (user == null) {
                return Reply.badKey();
            }
            String terminalid = req.str("terminalid");
            JsonObject terminal = req.state.terminal(terminalid);
            if (terminal == null || req.state.userTerminal(user.get("userid").getAsString(), terminalid) == null) {
                return Reply.code(CODE_WRONG, "unknown terminalid " + terminalid);
            }
            JsonObject config = terminal.has("config") ? terminal.getAsJsonObject("config").deepCopy() : new JsonObject();
            config.add("imei", terminal.get("imei"));
            return Reply.ok(config);
        }
    }

    /**
     * The icon of the user's watch record ("icon": Base64 PNG): the command byte and the picture,
     * or the command byte alone when there is none.
     */
    static byte[] loadIcon(FileRequest req) {
        JsonObject json = req.json();
        synchronized (req.state) {
            JsonObject ut = ownUserTerminal(req.state, json);
            JsonElement icon = ut == null ? null : ut.get("icon");
            if (icon == null || icon.isJsonNull() || icon.getAsString().isEmpty()) {
                return req.reply(null);
            }
            return req.reply(Base64.getMimeDecoder().decode(icon.getAsString()));
        }
    }

    /**
     * Stores the uploaded picture as the icon of the user's watch record; answers the command byte,
     * or 0xff when the record is not the user's.
     */
    static byte[] uploadIcon(FileRequest req) {
        JsonObject json = req.head();
        synchronized (req.state) {
            JsonObject ut = ownUserTerminal(req.state, json);
            if (ut == null) {
                return new byte[]{(byte) 0xff};
            }
            ut.addProperty("icon", Base64.getEncoder().encodeToString(req.content()));
            return req.reply(null);
        }
    }

    private static JsonObject ownUserTerminal(State state, JsonObject json) {
        JsonObject user = json.has("userkey") ? state.userByKey(json.get("userkey").getAsString()) : null;
        JsonObject ut = json.has("userterminalid") ? state.userTerminal(json.get("userterminalid").getAsString()) : null;
        if (user == null || ut == null || !user.get("userid").getAsString().equals(ut.get("userid").getAsString())) {
            return null;
        }
        return ut;
    }
}
