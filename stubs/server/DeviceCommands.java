// Stand-in server for the watch cloud server: the watch's record, alarms, power, search and volume commands, adding a watch.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Alarms are in "alarms". Commands sent to the watch (shutdown, restart, search, volume) are
 * written to the log and kept in "watchcommands"; a powered-off watch answers
 * WatchCommands.CODE_POWER_OFF.
 */
public class DeviceCommands {

    public static void register() {
        Commands.register("updateuserterminalinfo", DeviceCommands::updateuserterminalinfo);
        Commands.register("queryalarm", DeviceCommands::queryalarm);
        Commands.register("savealarm", DeviceCommands::savealarm);
        Commands.register("updatealarm", DeviceCommands::updatealarm);
        Commands.register("shutdown", DeviceCommands::shutdown);
        Commands.register("resetwatch", DeviceCommands::resetwatch);
        Commands.register("searchterminal", DeviceCommands::searchterminal);
        Commands.register("setvolume", DeviceCommands::setvolume);
        Commands.register("resetterminal", DeviceCommands::resetterminal);
        Commands.register("addterminal", DeviceCommands::addterminal);
    }

    /**
     * The user's own record of the watch (its "info").
     */
    static Object updateuserterminalinfo(Request req) {
        synchronized (req.state) {
            JsonObject user = LoginCommands.user(req);
            if (user == null) {
                return Reply.badKey();
            }
            JsonObject ut = req.state.userTerminal(req.str("userterminalid"));
            if (ut == null || !user.get("userid").getAsString().equals(WatchCommands.string(ut, "userid"))) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown userterminalid");
            }
            if (!ut.has("info")) {
                ut.add("info", new JsonObject());
            }
            JsonObject info = ut.getAsJsonObject("info");
            for (String key : new String[]{"birthday", "grade", "mobile", "name", "relation", "areacode"}) {
                info.addProperty(key, req.str(key));
            }
            for (String key : new String[]{"height", "weight", "gender", "pettype"}) {
                info.addProperty(key, req.num(key));
            }
            return Reply.ok(null);
        }
    }

    static Object queryalarm(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            JsonArray list = new JsonArray();
            for (JsonObject a : req.state.findAll("alarms", "terminalid", req.str("terminalid"))) {
                JsonObject d = new JsonObject();
                d.addProperty("alarmid", WatchCommands.string(a, "alarmid"));
                d.addProperty("time", WatchCommands.string(a, "time"));
                d.addProperty("isopen", WatchCommands.integer(a, "isopen"));
                d.addProperty("ringid", WatchCommands.integer(a, "ringid"));
                d.addProperty("week", WatchCommands.integer(a, "week"));
                d.addProperty("name", WatchCommands.string(a, "name"));
                list.add(d);
            }
            return Reply.ok(list);
        }
    }

    /**
     * "H:M" with an hour 0-23 and a minute 0-59, and a day mask 1-127.
     */
    private static String checkAlarm(Request req) {
        try {
            String[] hm = req.str("time").split(":");
            int h = Integer.parseInt(hm[0]);
            int m = Integer.parseInt(hm[1]);
            if (hm.length != 2 || h < 0 || h > 23 || m < 0 || m > 59) {
                return "bad time";
            }
        } catch (RuntimeException e) {
            return "bad time";
        }
        int week = req.num("week");
        return week < 1 || week > 127 ? "bad week" : null;
    }

    private static void fillAlarm(JsonObject alarm, Request req) {
        alarm.addProperty("time", req.str("time"));
        alarm.addProperty("isopen", req.num("isopen"));
        alarm.addProperty("ringid", req.num("ringid"));
        alarm.addProperty("week", req.num("week"));
        alarm.addProperty("name", req.str("name"));
    }

    static Object savealarm(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            String wrong = checkAlarm(req);
            if (wrong != null) {
                return Reply.code(LoginCommands.CODE_WRONG, wrong);
            }
            JsonObject alarm = new JsonObject();
            alarm.addProperty("alarmid", req.state.newId());
            alarm.addProperty("terminalid", req.str("terminalid"));
            fillAlarm(alarm, req);
            req.state.list("alarms").add(alarm);
            return Reply.ok(null);
        }
    }

    static Object updatealarm(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            JsonObject alarm = req.state.find("alarms", "alarmid", req.str("alarmid"));
            if (alarm == null || !req.str("terminalid").equals(WatchCommands.string(alarm, "terminalid"))) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown alarmid");
            }
            String wrong = checkAlarm(req);
            if (wrong != null) {
                return Reply.code(LoginCommands.CODE_WRONG, wrong);
            }
            fillAlarm(alarm, req);
            return Reply.ok(null);
        }
    }

    /**
     * A command for the watch: refused when the user does not watch it or it is powered off,
     * otherwise logged. Null when it may go out.
     */
    private static Object toWatch(Request req, String what) {
        if (WatchCommands.link(req) == null) {
            return WatchCommands.denied(req);
        }
        String terminalid = req.str("terminalid");
        if (WatchCommands.poweredOff(req.state, terminalid)) {
            return Reply.code(WatchCommands.CODE_POWER_OFF, "watch powered off");
        }
        State.log("watch " + terminalid + ": " + what);
        JsonObject sent = new JsonObject();
        sent.addProperty("terminalid", terminalid);
        sent.addProperty("command", what);
        req.state.list("watchcommands").add(sent);
        return null;
    }

    /**
     * Without param the watch powers off now (its last fix then says status 2); with param it
     * keeps the scheduled power off and on.
     */
    static Object shutdown(Request req) {
        synchronized (req.state) {
            String param = req.str("param");
            Object refused = toWatch(req, param == null ? "power off" : "scheduled power off " + param);
            if (refused != null) {
                return refused;
            }
            String terminalid = req.str("terminalid");
            if (param == null) {
                JsonObject fix = WatchCommands.lastFix(req.state, terminalid);
                if (fix != null) {
                    fix.addProperty("status", 2);
                }
            } else {
                WatchCommands.config(req.state, terminalid).addProperty("schpowerparam", param);
            }
            return Reply.ok(null);
        }
    }

    static Object resetwatch(Request req) {
        synchronized (req.state) {
            Object refused = toWatch(req, "restart");
            return refused != null ? refused : Reply.ok(null);
        }
    }

    static Object searchterminal(Request req) {
        synchronized (req.state) {
            Object refused = toWatch(req, "ring to be found");
            return refused != null ? refused : Reply.ok(null);
        }
    }

    /**
     * The call and ring volume levels, kept in the watch's config.
     */
    static Object setvolume(Request req) {
        synchronized (req.state) {
            int call = req.num("call_vol");
            int ring = req.num("ring_vol");
            Object refused = toWatch(req, "volume call " + call + " ring " + ring);
            if (refused != null) {
                return refused;
            }
            JsonObject config = WatchCommands.config(req.state, req.str("terminalid"));
            config.addProperty("call_vol", call);
            config.addProperty("ring_vol", ring);
            return Reply.ok(null);
        }
    }

    /**
     * Owner only: clears what the watch recorded (track, steps, heart rates, health data, chat
     * files).
     */
    static Object resetterminal(Request req) {
        synchronized (req.state) {
            JsonObject link = WatchCommands.link(req);
            if (link == null) {
                return WatchCommands.denied(req);
            }
            if (!WatchCommands.isOwner(link)) {
                return Reply.code(WatchCommands.CODE_NOT_OWNER, "not the owner");
            }
            for (String key : new String[]{"tracks", "steps", "heartrates", "healthdata", "chatfiles"}) {
                WatchCommands.remove(req.state, key, "terminalid", req.str("terminalid"));
            }
            return Reply.ok(null);
        }
    }

    /**
     * Links the watch of that imei (or cid) to the user, as owner when nobody watches it yet. A
     * watch whose owner asked to confirm new watchers (confirmstate 1) is refused, and the owner
     * gets the follow request (authrequests, authphone push).
     */
    static Object addterminal(Request req) {
        synchronized (req.state) {
            JsonObject user = LoginCommands.user(req);
            if (user == null) {
                return Reply.badKey();
            }
            String userid = user.get("userid").getAsString();
            JsonObject terminal = req.state.find("terminals", "imei", req.str("imei"));
            if (terminal == null) {
                terminal = req.state.find("terminals", "cid", req.str("cid"));
            }
            if (terminal == null) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown watch");
            }
            String terminalid = terminal.get("terminalid").getAsString();
            if (req.state.userTerminal(userid, terminalid) != null) {
                return Reply.code(LoginCommands.CODE_WRONG, "already watched");
            }
            boolean first = req.state.findAll("userterminals", "terminalid", terminalid).isEmpty();
            if (!first && WatchCommands.integer(WatchCommands.config(req.state, terminalid), "confirmstate") == 1) {
                JsonObject request = new JsonObject();
                request.addProperty("logid", req.state.newId());
                request.addProperty("terminalid", terminalid);
                request.addProperty("phone", user.get("username").getAsString());
                req.state.list("authrequests").add(request);
                for (JsonObject ut : req.state.findAll("userterminals", "terminalid", terminalid)) {
                    if (WatchCommands.isOwner(ut)) {
                        Pushes.queue(req.state, WatchCommands.string(ut, "userid"), "authphone", terminalid,
                                "phone", WatchCommands.string(request, "phone"), "logid", WatchCommands.string(request, "logid"));
                    }
                }
                return Reply.code(WatchCommands.CODE_NOT_OWNER, "the owner must confirm");
            }
            JsonObject ut = new JsonObject();
            ut.addProperty("userterminalid", req.state.newId());
            ut.addProperty("userid", userid);
            ut.addProperty("terminalid", terminalid);
            ut.addProperty("isowner", first ? 1 : 0);
            JsonObject info = new JsonObject();
            info.addProperty("name", req.str("terminalname"));
            info.addProperty("relation", req.str("relation"));
            info.addProperty("mobile", req.str("mobile"));
            info.addProperty("areacode", req.str("areacode"));
            info.addProperty("birthday", "");
            info.addProperty("grade", "");
            for (String key : new String[]{"height", "weight", "gender", "pettype"}) {
                info.addProperty(key, req.num(key));
            }
            ut.add("info", info);
            req.state.list("userterminals").add(ut);
            Pushes.queue(req.state, userid, "addterminal", terminalid);
            JsonObject result = new JsonObject();
            result.addProperty("terminalid", terminalid);
            result.addProperty("userterminalid", ut.get("userterminalid").getAsString());
            return Reply.ok(result);
        }
    }
}
