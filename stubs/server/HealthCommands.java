// Stand-in server for the watch cloud server: heart rate settings, history and remote measure, blood data history.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Heart rates are in "heartrates" ({terminalid, datetime, heartrate, type: "0" periodic, "1"
 * active, "2" remote, "SOS"}), the periodic measuring settings in "heartratesettings", blood
 * pressure / oxygen and other health data in "healthdata" ({terminalid, flag, datetime, content,
 * type}; pressure content "systolic_diastolic").
 */
public class HealthCommands {

    public static void register() {
        Commands.register("heartratemodequery", HealthCommands::heartratemodequery);
        Commands.register("heartratemodeupdate", HealthCommands::heartratemodeupdate);
        Commands.register("heartratequery", HealthCommands::heartratequery);
        Commands.register("heartrateactive", HealthCommands::heartrateactive);
        Commands.register("healthydataqueryhandler", HealthCommands::healthydataqueryhandler);
    }

    /**
     * The watch's settings; a watch that has none measures every 15 minutes all day, switched off.
     */
    static Object heartratemodequery(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            JsonObject settings = req.state.find("heartratesettings", "terminalid", req.str("terminalid"));
            JsonObject result = new JsonObject();
            result.addProperty("btime", settings == null ? "00:00" : WatchCommands.string(settings, "btime"));
            result.addProperty("etime", settings == null ? "23:59" : WatchCommands.string(settings, "etime"));
            result.addProperty("mode", settings == null ? "15" : WatchCommands.string(settings, "mode"));
            result.addProperty("heartrateopen", settings == null ? "0" : WatchCommands.string(settings, "heartrateopen"));
            return Reply.ok(result);
        }
    }

    private static boolean isClock(String s) {
        return s != null && s.matches("([01]?[0-9]|2[0-3]):[0-5][0-9]");
    }

    static Object heartratemodeupdate(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            String mode = req.str("mode");
            String open = req.str("heartrateopen");
            if (!isClock(req.str("btime")) || !isClock(req.str("etime")) || mode == null || !mode.matches("[1-9][0-9]*")
                    || !("0".equals(open) || "1".equals(open))) {
                return Reply.code(LoginCommands.CODE_WRONG, "bad settings");
            }
            JsonObject settings = req.state.find("heartratesettings", "terminalid", req.str("terminalid"));
            if (settings == null) {
                settings = new JsonObject();
                settings.addProperty("terminalid", req.str("terminalid"));
                req.state.list("heartratesettings").add(settings);
            }
            settings.addProperty("btime", req.str("btime"));
            settings.addProperty("etime", req.str("etime"));
            settings.addProperty("mode", mode);
            settings.addProperty("heartrateopen", open);
            return Reply.ok(null);
        }
    }

    /**
     * The entries of a list for the watch whose datetime falls on the day (any digit form), in
     * time order.
     */
    static List<JsonObject> ofDay(State state, String key, String terminalid, String day) {
        String d = WatchCommands.digits(day);
        d = d.length() >= 8 ? d.substring(0, 8) : d;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : state.findAll(key, "terminalid", terminalid)) {
            if (!d.isEmpty() && WatchCommands.digits(WatchCommands.string(o, "datetime")).startsWith(d)) {
                found.add(o);
            }
        }
        found.sort((a, b) -> WatchCommands.digits(WatchCommands.string(a, "datetime"))
                .compareTo(WatchCommands.digits(WatchCommands.string(b, "datetime"))));
        return found;
    }

    private static JsonObject heartRate(JsonObject h) {
        JsonObject d = new JsonObject();
        d.addProperty("heartrate", WatchCommands.string(h, "heartrate"));
        d.addProperty("time", WatchCommands.clock(WatchCommands.digits(WatchCommands.string(h, "datetime"))));
        d.addProperty("type", WatchCommands.string(h, "type"));
        return d;
    }

    /**
     * The heart rates of the day strdate.
     */
    static Object heartratequery(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            JsonArray list = new JsonArray();
            for (JsonObject h : ofDay(req.state, "heartrates", req.str("terminalid"), req.str("strdate"))) {
                list.add(heartRate(h));
            }
            return Reply.ok(list);
        }
    }

    /**
     * Remote measure: "measuring" (state 2) at once, then after WATCH_DELAY_MS the result (state
     * 0), which is stored as a remote ("2") heart rate. The stand-in watch measures what it last
     * recorded. A powered-off watch, one without heart rate or with no record fails (state 3).
     */
    static Object heartrateactive(Request req) throws Exception {
        String terminalid = req.str("terminalid");
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            if (WatchCommands.poweredOff(req.state, terminalid) || last(req.state, terminalid) == null
                    || WatchCommands.integer(WatchCommands.config(req.state, terminalid), "heart_rate") != 1) {
                return WatchCommands.stateFrame(3, null);
            }
        }
        req.push(WatchCommands.stateFrame(2, null));
        WatchCommands.sleep(WatchCommands.WATCH_DELAY_MS);
        synchronized (req.state) {
            JsonObject h = new JsonObject();
            h.addProperty("terminalid", terminalid);
            h.addProperty("datetime", WatchCommands.now("yyyy-MM-dd HH:mm:ss"));
            h.addProperty("heartrate", WatchCommands.string(last(req.state, terminalid), "heartrate"));
            h.addProperty("type", "2");
            req.state.list("heartrates").add(h);
            return WatchCommands.stateFrame(0, heartRate(h));
        }
    }

    private static JsonObject last(State state, String terminalid) {
        JsonObject last = null;
        for (JsonObject h : state.findAll("heartrates", "terminalid", terminalid)) {
            if (last == null || WatchCommands.digits(WatchCommands.string(h, "datetime"))
                    .compareTo(WatchCommands.digits(WatchCommands.string(last, "datetime"))) >= 0) {
                last = h;
            }
        }
        return last;
    }

    /**
     * The health data of one kind (flag) on the day strdate.
     */
    static Object healthydataqueryhandler(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            String flag = req.str("flag");
            JsonArray list = new JsonArray();
            for (JsonObject o : ofDay(req.state, "healthdata", req.str("terminalid"), req.str("strdate"))) {
                if (flag == null || !flag.equals(WatchCommands.string(o, "flag"))) {
                    continue;
                }
                String datetime = WatchCommands.digits(WatchCommands.string(o, "datetime"));
                JsonObject d = new JsonObject();
                d.addProperty("datetime", datetime);
                d.addProperty("date", datetime.substring(0, 4) + "-" + datetime.substring(4, 6) + "-" + datetime.substring(6, 8));
                d.addProperty("time", WatchCommands.clock(datetime));
                d.addProperty("flag", flag);
                d.addProperty("content", WatchCommands.string(o, "content"));
                d.addProperty("type", WatchCommands.string(o, "type"));
                list.add(d);
            }
            return Reply.ok(list);
        }
    }
}
