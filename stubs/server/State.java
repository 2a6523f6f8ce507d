// Stand-in server for the watch cloud server: its in-memory state, seeded from the data file.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data file's JSON tree: top-level arrays per area ("users", "terminals", "userterminals",
 * ...). Handlers that read several entries or change them hold the lock: synchronized (req.state).
 */
public class State {

    private static final SecureRandom random = new SecureRandom();

    public final JsonObject data;
    /**
     * The server's own HTTP address, "http://<host>:<port>", set when it starts listening.
     */
    public volatile String httpAddress;
    private final Map<String, String> validCodes = new HashMap<>();
    private long lastId = System.currentTimeMillis() % 1000000;

    public State(JsonObject data) {
        this.data = data;
    }

    public static void log(String s) {
        System.out.println("[stand-in server] " + s);
    }

    /**
     * The top-level array of that name, made empty when the data file has none.
     */
    public synchronized JsonArray list(String key) {
        JsonElement e = data.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            data.add(key, e);
        }
        return e.getAsJsonArray();
    }

    public synchronized List<JsonObject> findAll(String key, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        if (value == null) {
            return found;
        }
        for (JsonElement e : list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) {
                found.add(o);
            }
        }
        return found;
    }

    public synchronized JsonObject find(String key, String field, String value) {
        List<JsonObject> found = findAll(key, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The user whose "username" or "mail" is the name.
     */
    public synchronized JsonObject userByName(String name) {
        JsonObject user = find("users", "username", name);
        return user != null ? user : find("users", "mail", name);
    }

    public synchronized JsonObject userByKey(String userkey) {
        return find("users", "userkey", userkey);
    }

    public synchronized JsonObject terminal(String terminalid) {
        return find("terminals", "terminalid", terminalid);
    }

    public synchronized JsonObject userTerminal(String userterminalid) {
        return find("userterminals", "userterminalid", userterminalid);
    }

    /**
     * The user's links to watches ("userterminals" entries), in data order.
     */
    public synchronized List<JsonObject> terminalsOf(String userid) {
        return findAll("userterminals", "userid", userid);
    }

    /**
     * The user's link to the watch, null when the user does not watch it.
     */
    public synchronized JsonObject userTerminal(String userid, String terminalid) {
        for (JsonObject ut : terminalsOf(userid)) {
            if (terminalid != null && terminalid.equals(ut.get("terminalid").getAsString())) {
                return ut;
            }
        }
        return null;
    }

    public synchronized String newId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis() % 100000000);
        return String.valueOf(lastId);
    }

    public String newKey() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /**
     * Makes up a verification code for the account (phone or mail) and writes it to the log.
     */
    public synchronized String newValidCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        validCodes.put(account, code);
        log("verification code for " + account + ": " + code);
        return code;
    }

    /**
     * True when the code is the last one made for the account; a good code is used up.
     */
    public synchronized boolean checkValidCode(String account, String code) {
        if (account == null || code == null || !code.equals(validCodes.get(account))) {
            return false;
        }
        validCodes.remove(account);
        return true;
    }
}
