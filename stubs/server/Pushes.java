// Stand-in server for the watch cloud server: pushes to the phones, handed out in the keep-alive answer.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

/**
 * A push ({type, terminalid, imei, time "yyyy-MM-dd HH:mm:ss", userid, name, and the type's
 * fields}) waits in "pushes" ({userid, push}) until the user's next "heart" that opens a
 * connection of its own hands it out, beside code 100 in "pushes". What the watches reported is
 * in "watchnotices" ({terminalid, type sosmsg, islowbat, ischager, pushfencing or detachnotice,
 * time, the type's fields}); every watcher of the watch is handed each once ("sent" lists them).
 */
public class Pushes {

    private static final Gson gson = new Gson();

    /**
     * A push of that type about the watch for the user; name is the watch's name for that user.
     */
    static JsonObject push(State state, String userid, String type, String terminalid) {
        JsonObject push = new JsonObject();
        push.addProperty("type", type);
        push.addProperty("terminalid", terminalid);
        JsonObject terminal = state.terminal(terminalid);
        push.addProperty("imei", terminal == null ? null : WatchCommands.string(terminal, "imei"));
        push.addProperty("time", WatchCommands.now("yyyy-MM-dd HH:mm:ss"));
        push.addProperty("userid", userid);
        JsonObject link = state.userTerminal(userid, terminalid);
        String name = link != null && link.has("info") ? WatchCommands.string(link.getAsJsonObject("info"), "name") : null;
        push.addProperty("name", name != null ? name : WatchCommands.string(WatchCommands.config(state, terminalid), "terminalname"));
        return push;
    }

    static void queue(State state, String userid, JsonObject push) {
        JsonObject entry = new JsonObject();
        entry.addProperty("userid", userid);
        entry.add("push", push);
        state.list("pushes").add(entry);
        State.log("push for " + userid + ": " + push);
    }

    /**
     * Queues a push of that type about the watch for the user, with the given fields.
     */
    static void queue(State state, String userid, String type, String terminalid, Object... fields) {
        JsonObject push = push(state, userid, type, terminalid);
        for (int i = 0; i < fields.length; i += 2) {
            push.add((String) fields[i], gson.toJsonTree(fields[i + 1]));
        }
        queue(state, userid, push);
    }

    /**
     * Code 100; the first request on its connection also gets the user's pushes, which leave the
     * queue.
     */
    static Object heart(Request req) {
        JsonObject reply = Reply.code(100, "heart");
        if (!req.firstOnConnection()) {
            return reply;
        }
        synchronized (req.state) {
            JsonObject user = LoginCommands.user(req);
            if (user == null) {
                return reply;
            }
            String userid = user.get("userid").getAsString();
            for (JsonObject ut : req.state.terminalsOf(userid)) {
                String terminalid = WatchCommands.string(ut, "terminalid");
                for (JsonObject notice : req.state.findAll("watchnotices", "terminalid", terminalid)) {
                    if (!notice.has("sent")) {
                        notice.add("sent", new JsonArray());
                    }
                    JsonArray sent = notice.getAsJsonArray("sent");
                    if (sent.contains(ut.get("userid"))) {
                        continue;
                    }
                    sent.add(userid);
                    JsonObject push = push(req.state, userid, WatchCommands.string(notice, "type"), terminalid);
                    for (Map.Entry<String, JsonElement> e : notice.entrySet()) {
                        if (!e.getKey().equals("sent") && !e.getKey().equals("time")) {
                            push.add(e.getKey(), e.getValue());
                        }
                    }
                    String d = (WatchCommands.digits(WatchCommands.string(notice, "time")) + "000000").substring(0, 14);
                    push.addProperty("time", d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " " + WatchCommands.clock(d));
                    queue(req.state, userid, push);
                }
            }
            JsonArray pushes = new JsonArray();
            for (Iterator<JsonElement> it = req.state.list("pushes").iterator(); it.hasNext(); ) {
                JsonObject entry = it.next().getAsJsonObject();
                if (userid.equals(WatchCommands.string(entry, "userid"))) {
                    pushes.add(entry.get("push"));
                    it.remove();
                }
            }
            if (pushes.size() > 0) {
                reply.add("pushes", pushes);
            }
            return reply;
        }
    }
}
