// Stand-in server for the watch cloud server: positions, tracks, steps, fences, silences, work mode, call-back, time sync.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The watch's last fix is "location" of its "terminals" entry (degrees or micro-degrees, a
 * datetime in any digit form; "status" 2 = powered off). Track points are in "tracks", step counts
 * in "steps", fences in "fences", silent periods in "silences". A date or datetime starting with
 * "today" in the data file stands for the current day.
 */
public class WatchCommands {

    /**
     * The answer for a watch that is powered off.
     */
    public static final int CODE_POWER_OFF = 2;
    /**
     * The answer to a user who is not the watch's owner.
     */
    public static final int CODE_NOT_OWNER = 3;
    /**
     * How long the stand-in watch takes to answer a command sent to it.
     */
    static final long WATCH_DELAY_MS = 1500;

    public static void register() {
        Commands.register("heart", WatchCommands::heart);
        Commands.register("location", WatchCommands::location);
        Commands.register("locationactive", req -> locationStream(req, false));
        Commands.register("synctime", req -> locationStream(req, true));
        Commands.register("locus", WatchCommands::locus);
        Commands.register("querysteps", WatchCommands::querysteps);
        Commands.register("fencinglist", WatchCommands::fencinglist);
        Commands.register("savefencing", WatchCommands::savefencing);
        Commands.register("updatefencing", WatchCommands::updatefencing);
        Commands.register("deletefencing", WatchCommands::deletefencing);
        Commands.register("querysilence", WatchCommands::querysilence);
        Commands.register("deletesilence", WatchCommands::deletesilence);
        Commands.register("setlocmode", WatchCommands::setlocmode);
        Commands.register("setmonitor", WatchCommands::setmonitor);
    }

    // ---- helpers the other command files use too ----

    /**
     * The link ("userterminals" entry) of the userkey's user to the request's terminalid, null
     * when the user does not watch it.
     */
    static JsonObject link(Request req) {
        JsonObject user = LoginCommands.user(req);
        return user == null ? null : req.state.userTerminal(user.get("userid").getAsString(), req.str("terminalid"));
    }

    /**
     * The answer when link(req) is null.
     */
    static Object denied(Request req) {
        return LoginCommands.user(req) == null ? Reply.badKey()
                : Reply.code(LoginCommands.CODE_WRONG, "unknown terminalid " + req.str("terminalid"));
    }

    static boolean isOwner(JsonObject link) {
        return link.has("isowner") && link.get("isowner").getAsInt() == 1;
    }

    static JsonObject config(State state, String terminalid) {
        JsonObject terminal = state.terminal(terminalid);
        if (terminal == null) {
            return new JsonObject();
        }
        if (!terminal.has("config")) {
            terminal.add("config", new JsonObject());
        }
        return terminal.getAsJsonObject("config");
    }

    static JsonObject lastFix(State state, String terminalid) {
        JsonObject terminal = state.terminal(terminalid);
        return terminal == null || !terminal.has("location") ? null : terminal.getAsJsonObject("location");
    }

    static boolean poweredOff(State state, String terminalid) {
        JsonObject fix = lastFix(state, terminalid);
        return fix != null && integer(fix, "status") == 2;
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int integer(JsonObject o, String key) {
        try {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? 0 : (int) Math.round(e.getAsDouble());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * The digits of a date or datetime, "today" read as the current day: "today 08:30:00" gives
     * e.g. "20240501083000".
     */
    static String digits(String datetime) {
        if (datetime == null) {
            return "";
        }
        if (datetime.startsWith("today")) {
            datetime = now("yyyyMMdd") + datetime.substring(5);
        }
        return datetime.replaceAll("[^0-9]", "");
    }

    /**
     * "HH:mm:ss" of a datetime's digits.
     */
    static String clock(String digits) {
        String d = (digits + "000000000000000").substring(8, 14);
        return d.substring(0, 2) + ":" + d.substring(2, 4) + ":" + d.substring(4, 6);
    }

    /**
     * A coordinate in micro-degrees, from degrees or micro-degrees.
     */
    static long micro(JsonObject o, String key) {
        String s = string(o, key);
        if (s == null || s.isEmpty()) {
            return 0;
        }
        double v = Double.parseDouble(s);
        return Math.abs(v) <= 180 ? Math.round(v * 1e6) : Math.round(v);
    }

    /**
     * Removes the entries of a top-level list for which the field has the value; true when any.
     */
    static boolean remove(State state, String key, String field, String value) {
        synchronized (state) {
            List<JsonObject> found = state.findAll(key, field, value);
            JsonArray list = state.list(key);
            for (JsonObject o : found) {
                list.remove(o);
            }
            return !found.isEmpty();
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- commands ----

    /**
     * The keep-alive of the stream connections; on a connection of its own it also hands out the
     * user's pushes.
     */
    static Object heart(Request req) {
        return Pushes.heart(req);
    }

    /**
     * LocationResult.Data of a fix.
     */
    private static JsonObject locationData(String terminalid, JsonObject fix) {
        JsonObject d = new JsonObject();
        d.addProperty("terminalid", terminalid);
        d.addProperty("origilat", micro(fix, "origilat"));
        d.addProperty("origilng", micro(fix, "origilng"));
        d.addProperty("datetime", digits(string(fix, "datetime")));
        d.addProperty("curdatetime", now("yyyyMMddHHmmss"));
        d.addProperty("address", string(fix, "address"));
        d.addProperty("battery", integer(fix, "battery"));
        d.addProperty("batteryBar", integer(fix, "batteryBar"));
        d.addProperty("positiontype", integer(fix, "positiontype"));
        d.addProperty("status", integer(fix, "status"));
        return d;
    }

    static Object location(Request req) {
        synchronized (req.state) {
            if (link(req) == null) {
                return denied(req);
            }
            String terminalid = req.str("terminalid");
            JsonArray list = new JsonArray();
            JsonObject fix = lastFix(req.state, terminalid);
            if (fix != null) {
                list.add(locationData(terminalid, fix));
            }
            return Reply.ok(list);
        }
    }

    /**
     * Locate now / sync time: the watch answers at once with its last fix (state 2), then, after
     * WATCH_DELAY_MS, with a new fix taken now at the same place (state 0), which becomes its last
     * fix and a track point. A powered-off watch answers state 3 (failure). Time sync leaves the
     * fix as it is and only carries the watch's new time (curdatetime).
     */
    static Object locationStream(Request req, boolean syncTime) throws Exception {
        String terminalid = req.str("terminalid");
        JsonObject fix;
        JsonObject first;
        synchronized (req.state) {
            if (link(req) == null) {
                return denied(req);
            }
            if (poweredOff(req.state, terminalid) || lastFix(req.state, terminalid) == null) {
                return stateFrame(3, null);
            }
            fix = lastFix(req.state, terminalid);
            first = stateFrame(2, locationData(terminalid, fix));
        }
        req.push(first);
        sleep(WATCH_DELAY_MS);
        synchronized (req.state) {
            if (!syncTime) {
                fix.addProperty("datetime", now("yyyy-MM-dd HH:mm:ss"));
                JsonObject point = fix.deepCopy();
                point.addProperty("terminalid", terminalid);
                point.addProperty("mode", "1");
                req.state.list("tracks").add(point);
            }
            State.log((syncTime ? "time synced on " : "new fix of ") + terminalid);
            return stateFrame(0, locationData(terminalid, fix));
        }
    }

    static JsonObject stateFrame(int state, JsonObject content) {
        JsonObject result = new JsonObject();
        result.addProperty("state", state);
        if (content != null) {
            result.add("content", content);
        }
        return Reply.ok(result);
    }

    /**
     * The track points between begintime and endtime (both included), in time order.
     */
    static Object locus(Request req) {
        synchronized (req.state) {
            if (link(req) == null) {
                return denied(req);
            }
            String begin = digits(req.str("begintime"));
            String end = digits(req.str("endtime"));
            List<JsonObject> points = new ArrayList<>();
            for (JsonObject p : req.state.findAll("tracks", "terminalid", req.str("terminalid"))) {
                String t = digits(string(p, "datetime"));
                if (t.compareTo(begin) >= 0 && t.compareTo(end) <= 0) {
                    points.add(p);
                }
            }
            points.sort((a, b) -> digits(string(a, "datetime")).compareTo(digits(string(b, "datetime"))));
            JsonArray list = new JsonArray();
            for (JsonObject p : points) {
                JsonObject d = new JsonObject();
                d.addProperty("mode", string(p, "mode"));
                d.addProperty("dateTime", digits(string(p, "datetime")));
                d.addProperty("address", string(p, "address"));
                d.addProperty("battery", integer(p, "battery"));
                d.addProperty("batteryBar", integer(p, "batteryBar"));
                d.addProperty("positiontype", integer(p, "positiontype"));
                d.addProperty("googleLat", micro(p, "origilat"));
                d.addProperty("googleLng", micro(p, "origilng"));
                list.add(d);
            }
            return Reply.ok(list);
        }
    }

    /**
     * The step count of each day from begindate to enddate that has one, in date order; several
     * entries of a day add up.
     */
    static Object querysteps(Request req) {
        synchronized (req.state) {
            if (link(req) == null) {
                return denied(req);
            }
            String begin = digits(req.str("begindate"));
            String end = digits(req.str("enddate"));
            java.util.TreeMap<String, Integer> days = new java.util.TreeMap<>();
            for (JsonObject s : req.state.findAll("steps", "terminalid", req.str("terminalid"))) {
                String day = (digits(string(s, "date")) + "00000000").substring(0, 8);
                if (day.compareTo(begin) >= 0 && day.compareTo(end) <= 0) {
                    days.put(day, (days.containsKey(day) ? days.get(day) : 0) + integer(s, "steps"));
                }
            }
            JsonArray list = new JsonArray();
            for (String day : days.keySet()) {
                JsonObject d = new JsonObject();
                d.addProperty("date", day);
                d.addProperty("steps", days.get(day));
                list.add(d);
            }
            return Reply.ok(list);
        }
    }

    static Object fencinglist(Request req) {
        synchronized (req.state) {
            if (link(req) == null) {
                return denied(req);
            }
            JsonArray list = new JsonArray();
            for (JsonObject f : req.state.findAll("fences", "terminalid", req.str("terminalid"))) {
                JsonObject d = new JsonObject();
                for (String key : new String[]{"fencingid", "relationId", "fencingname", "fencingdesc"}) {
                    d.addProperty(key, string(f, key));
                }
                for (String key : new String[]{"fencingcode", "notice", "fencingtype", "maptype"}) {
                    d.addProperty(key, integer(f, key));
                }
                list.add(d);
            }
            return Reply.ok(list);
        }
    }

    /**
     * A circle is "lat,lng,radius", a rectangle four "lat,lng" corners joined by ";".
     */
    static boolean validFence(int type, String location) {
        if (location == null) {
            return false;
        }
        try {
            if (type == 1) {
                String[] p = location.split(",");
                for (String s : p) {
                    Double.parseDouble(s);
                }
                return p.length == 3 && Double.parseDouble(p[2]) > 0;
            }
            String[] corners = location.split(";");
            for (String c : corners) {
                String[] p = c.split(",");
                if (p.length != 2) {
                    return false;
                }
                Double.parseDouble(p[0]);
                Double.parseDouble(p[1]);
            }
            return type == 2 && corners.length == 4;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static void fillFence(JsonObject fence, Request req) {
        fence.addProperty("fencingname", req.str("fencingname"));
        fence.addProperty("fencingdesc", req.str("location"));
        fence.addProperty("fencingtype", req.num("fencingtype"));
        fence.addProperty("maptype", req.num("maptype"));
        fence.addProperty("notice", req.num("notice"));
    }

    static Object savefencing(Request req) {
        synchronized (req.state) {
            if (link(req) == null) {
                return denied(req);
            }
            if (!validFence(req.num("fencingtype"), req.str("location"))) {
                return Reply.code(LoginCommands.CODE_WRONG, "bad location");
            }
            JsonObject fence = new JsonObject();
            fence.addProperty("fencingid", req.state.newId());
            fence.addProperty("relationId", req.state.newId());
            fence.addProperty("terminalid", req.str("terminalid"));
            fence.addProperty("fencingcode", req.num("fencingcode"));
            fillFence(fence, req);
            req.state.list("fences").add(fence);
            return Reply.ok(null);
        }
    }

    static Object updatefencing(Request req) {
        synchronized (req.state) {
            if (link(req) == null) {
                return denied(req);
            }
            JsonObject fence = req.state.find("fences", "fencingid", req.str("fencingid"));
            if (fence == null || !req.str("terminalid").equals(string(fence, "terminalid"))) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown fencingid");
            }
            if (!validFence(req.num("fencingtype"), req.str("location"))) {
                return Reply.code(LoginCommands.CODE_WRONG, "bad location");
            }
            fillFence(fence, req);
            return Reply.ok(null);
        }
    }

    /**
     * The fence is named by its relationId only; the user must watch the fence's watch.
     */
    static Object deletefencing(Request req) {
        synchronized (req.state) {
            JsonObject user = LoginCommands.user(req);
            if (user == null) {
                return Reply.badKey();
            }
            JsonObject fence = req.state.find("fences", "relationId", req.str("relationid"));
            if (fence == null || req.state.userTerminal(user.get("userid").getAsString(), string(fence, "terminalid")) == null) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown relationid");
            }
            req.state.list("fences").remove(fence);
            return Reply.ok(null);
        }
    }

    static Object querysilence(Request req) {
        synchronized (req.state) {
            if (link(req) == null) {
                return denied(req);
            }
            JsonArray list = new JsonArray();
            for (JsonObject s : req.state.findAll("silences", "terminalid", req.str("terminalid"))) {
                JsonObject d = new JsonObject();
                d.addProperty("silenceid", string(s, "silenceid"));
                d.addProperty("begintime", string(s, "begintime"));
                d.addProperty("endtime", string(s, "endtime"));
                list.add(d);
            }
            return Reply.ok(list);
        }
    }

    static Object deletesilence(Request req) {
        synchronized (req.state) {
            if (link(req) == null) {
                return denied(req);
            }
            JsonObject silence = req.state.find("silences", "silenceid", req.str("silenceid"));
            if (silence == null || !req.str("terminalid").equals(string(silence, "terminalid"))) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown silenceid");
            }
            req.state.list("silences").remove(silence);
            return Reply.ok(null);
        }
    }

    /**
     * Stores the work mode in the watch's config.
     */
    static Object setlocmode(Request req) {
        synchronized (req.state) {
            if (link(req) == null) {
                return denied(req);
            }
            String workmode = req.str("workmode");
            if (workmode == null || workmode.isEmpty()) {
                return Reply.code(LoginCommands.CODE_WRONG, "no workmode");
            }
            config(req.state, req.str("terminalid")).addProperty("workmode", workmode);
            return Reply.ok(null);
        }
    }

    /**
     * The watch calls the number back unless it is powered off or has no call-back.
     */
    static Object setmonitor(Request req) {
        synchronized (req.state) {
            if (link(req) == null) {
                return denied(req);
            }
            String terminalid = req.str("terminalid");
            if (poweredOff(req.state, terminalid)) {
                return Reply.code(CODE_POWER_OFF, "watch powered off");
            }
            if (integer(config(req.state, terminalid), "monitor") != 1) {
                return Reply.code(LoginCommands.CODE_WRONG, "no call-back on this watch");
            }
            State.log("watch " + terminalid + " calls back " + req.str("username"));
            return Reply.ok(null);
        }
    }
}
