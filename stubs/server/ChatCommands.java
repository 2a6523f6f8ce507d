// Stand-in server for the watch cloud server: chat voice and photo files on the file port.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * Chat files are in "chatfiles" ({msgid, terminalid, userid of the sender or "" for the watch,
 * kind "voice" or "photo", time, data: Base64}). A watcher fetches a file by msgid (3 voice, 6
 * photo) and confirms it (5, 7); a file every watcher confirmed is dropped. A voice message to
 * the watch is uploaded with 4. Replies start with the request's command byte, 0xff on refusal.
 * "userread" (JSON port) lists the files the user's watches sent that the user has not confirmed.
 */
public class ChatCommands {

    public static final int FILE_GET_VOICE = 3;
    public static final int FILE_SEND_VOICE = 4;
    public static final int FILE_ACK_VOICE = 5;
    public static final int FILE_GET_PHOTO = 6;
    public static final int FILE_ACK_PHOTO = 7;

    private static final byte[] REFUSED = {(byte) 0xff};

    public static void register() {
        Commands.registerFile(FILE_GET_VOICE, req -> get(req, "voice"));
        Commands.registerFile(FILE_GET_PHOTO, req -> get(req, "photo"));
        Commands.registerFile(FILE_ACK_VOICE, req -> ack(req, "voice"));
        Commands.registerFile(FILE_ACK_PHOTO, req -> ack(req, "photo"));
        Commands.registerFile(FILE_SEND_VOICE, ChatCommands::sendVoice);
        Commands.register("userread", ChatCommands::userread);
    }

    private static boolean acked(JsonObject file, String userid) {
        boolean found = false;
        if (file.has("acked")) {
            for (JsonElement e : file.getAsJsonArray("acked")) {
                found |= e.getAsString().equals(userid);
            }
        }
        return found;
    }

    /**
     * Oldest first: {terminalid, msgid, type 3 photo / 0 voice, duration in seconds, time
     * yyyyMMddHHmmss}.
     */
    static Object userread(Request req) {
        synchronized (req.state) {
            JsonObject user = LoginCommands.user(req);
            if (user == null) {
                return Reply.badKey();
            }
            String userid = user.get("userid").getAsString();
            java.util.List<JsonObject> files = new java.util.ArrayList<>();
            for (JsonObject ut : req.state.terminalsOf(userid)) {
                for (JsonObject f : req.state.findAll("chatfiles", "terminalid", WatchCommands.string(ut, "terminalid"))) {
                    String from = WatchCommands.string(f, "userid");
                    if ((from == null || from.isEmpty()) && !acked(f, userid)) {
                        files.add(f);
                    }
                }
            }
            files.sort((a, b) -> WatchCommands.digits(WatchCommands.string(a, "time"))
                    .compareTo(WatchCommands.digits(WatchCommands.string(b, "time"))));
            JsonArray list = new JsonArray();
            for (JsonObject f : files) {
                JsonObject m = new JsonObject();
                m.addProperty("terminalid", WatchCommands.string(f, "terminalid"));
                m.addProperty("msgid", WatchCommands.string(f, "msgid"));
                m.addProperty("type", "photo".equals(WatchCommands.string(f, "kind")) ? 3 : 0);
                m.addProperty("duration", WatchCommands.integer(f, "duration"));
                m.addProperty("time", (WatchCommands.digits(WatchCommands.string(f, "time")) + "000000").substring(0, 14));
                list.add(m);
            }
            return Reply.ok(list);
        }
    }

    /**
     * The user of the json's userkey, null when none holds it.
     */
    private static JsonObject user(State state, JsonObject json) {
        return json.has("userkey") ? state.userByKey(json.get("userkey").getAsString()) : null;
    }

    /**
     * The file of the json's msgid and kind, null unless the user watches its watch.
     */
    private static JsonObject file(State state, JsonObject json, String kind) {
        JsonObject user = user(state, json);
        JsonObject file = json.has("msgid") ? state.find("chatfiles", "msgid", json.get("msgid").getAsString()) : null;
        if (user == null || file == null || !kind.equals(WatchCommands.string(file, "kind"))
                || state.userTerminal(user.get("userid").getAsString(), WatchCommands.string(file, "terminalid")) == null) {
            return null;
        }
        return file;
    }

    static byte[] get(FileRequest req, String kind) {
        JsonObject json = req.json();
        synchronized (req.state) {
            JsonObject file = file(req.state, json, kind);
            if (file == null) {
                return REFUSED;
            }
            return req.reply(Base64.getMimeDecoder().decode(WatchCommands.string(file, "data")));
        }
    }

    /**
     * Nothing is answered.
     */
    static byte[] ack(FileRequest req, String kind) {
        JsonObject json = req.json();
        synchronized (req.state) {
            JsonObject file = file(req.state, json, kind);
            if (file == null) {
                return null;
            }
            if (!file.has("acked")) {
                file.add("acked", new JsonArray());
            }
            JsonArray acked = file.getAsJsonArray("acked");
            String userid = user(req.state, json).get("userid").getAsString();
            if (!acked(file, userid)) {
                acked.add(userid);
            }
            boolean all = true;
            for (JsonObject ut : req.state.findAll("userterminals", "terminalid", WatchCommands.string(file, "terminalid"))) {
                boolean found = false;
                for (JsonElement e : acked) {
                    found |= e.getAsString().equals(WatchCommands.string(ut, "userid"));
                }
                all &= found;
            }
            if (all) {
                req.state.list("chatfiles").remove(file);
            }
            return null;
        }
    }

    /**
     * Head {userkey, userid, terminalid, time}, then the voice.
     */
    static byte[] sendVoice(FileRequest req) {
        JsonObject head = req.head();
        byte[] voice = req.content();
        synchronized (req.state) {
            JsonObject user = user(req.state, head);
            String terminalid = head.has("terminalid") ? head.get("terminalid").getAsString() : null;
            if (user == null || voice.length == 0 || req.state.userTerminal(user.get("userid").getAsString(), terminalid) == null) {
                return REFUSED;
            }
            JsonObject file = new JsonObject();
            file.addProperty("msgid", req.state.newId());
            file.addProperty("terminalid", terminalid);
            file.addProperty("userid", user.get("userid").getAsString());
            file.addProperty("kind", "voice");
            file.add("time", head.get("time"));
            file.addProperty("data", Base64.getEncoder().encodeToString(voice));
            req.state.list("chatfiles").add(file);
            State.log("voice message " + file.get("msgid").getAsString() + " to watch " + terminalid + ", " + voice.length + " bytes");
            return req.reply(null);
        }
    }
}
