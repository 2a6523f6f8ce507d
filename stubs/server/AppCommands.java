// Stand-in server for the watch cloud server: the account profile (HTTP), app updates, push registration, video calls.
package server;

import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * Profiles are in "profiles" ({userid, name, sex, age, area, address, description, pictureid,
 * picture: Base64}; the name defaults to the user's), app releases in "apps" ({system, channel,
 * versioncode, file, content: the file's text}; HttpEndpoint serves both files), push
 * registrations in "pushclients", the watches' video service in "videoservices" ({terminalid,
 * ifbuy}).
 */
public class AppCommands {

    public static void register() {
        Commands.register("getuserinfo", AppCommands::getuserinfo);
        Commands.register("updateuserinfo", AppCommands::updateuserinfo);
        Commands.register("getnewapp", AppCommands::getnewapp);
        Commands.register("updatepushnotificationforgetui", AppCommands::updatepushnotification);
        Commands.register("videocallinfo", AppCommands::videocallinfo);
        Commands.register("videocall", AppCommands::videocall);
    }

    /**
     * The user of both userid and userkey, null otherwise.
     */
    private static JsonObject user(Request req) {
        JsonObject user = LoginCommands.user(req);
        return user == null || !user.get("userid").getAsString().equals(req.str("userid")) ? null : user;
    }

    private static JsonObject profile(State state, JsonObject user) {
        String userid = user.get("userid").getAsString();
        JsonObject profile = state.find("profiles", "userid", userid);
        if (profile == null) {
            profile = new JsonObject();
            profile.addProperty("userid", userid);
            profile.add("name", user.get("name"));
            profile.addProperty("sex", 0);
            profile.addProperty("age", -1);
            state.list("profiles").add(profile);
        }
        return profile;
    }

    /**
     * Flat: the profile's fields beside code and desc. age -1 when not given.
     */
    static Object getuserinfo(Request req) {
        synchronized (req.state) {
            JsonObject user = user(req);
            if (user == null) {
                return Reply.badKey();
            }
            JsonObject profile = profile(req.state, user);
            JsonObject reply = Reply.code(0, "ok");
            reply.addProperty("name", WatchCommands.string(profile, "name"));
            reply.addProperty("pictureid", WatchCommands.string(profile, "pictureid"));
            reply.addProperty("sex", WatchCommands.integer(profile, "sex"));
            reply.addProperty("age", profile.has("age") ? WatchCommands.integer(profile, "age") : -1);
            reply.addProperty("area", WatchCommands.string(profile, "area"));
            return reply;
        }
    }

    /**
     * The profile's fields; an uploaded picture gets a new pictureid.
     */
    static Object updateuserinfo(Request req) {
        synchronized (req.state) {
            JsonObject user = user(req);
            if (user == null) {
                return Reply.badKey();
            }
            int sex = req.num("sex");
            if (sex < 0 || sex > 2 || req.num("age") < -1 || req.num("age") > 150) {
                return Reply.code(LoginCommands.CODE_WRONG, "bad sex or age");
            }
            JsonObject profile = profile(req.state, user);
            for (String key : new String[]{"name", "address", "area", "description"}) {
                profile.addProperty(key, req.str(key));
            }
            profile.addProperty("sex", sex);
            profile.addProperty("age", req.num("age"));
            if (req.file != null && req.file.length > 0) {
                profile.addProperty("pictureid", req.state.newId());
                profile.addProperty("picture", Base64.getEncoder().encodeToString(req.file));
            }
            return Reply.ok(null);
        }
    }

    /**
     * The url of the newest release for the system and channel above versioncode, on this
     * server's HTTP address; no url when the app is up to date.
     */
    static Object getnewapp(Request req) {
        synchronized (req.state) {
            int have;
            try {
                have = Integer.parseInt(req.str("versioncode"));
            } catch (RuntimeException e) {
                return Reply.code(LoginCommands.CODE_WRONG, "bad versioncode");
            }
            JsonObject newest = null;
            for (JsonObject app : req.state.findAll("apps", "channel", req.str("channel"))) {
                int version = WatchCommands.integer(app, "versioncode");
                if (WatchCommands.integer(app, "system") == req.num("system") && version > have
                        && (newest == null || version > WatchCommands.integer(newest, "versioncode"))) {
                    newest = app;
                }
            }
            JsonObject result = new JsonObject();
            if (newest != null) {
                result.addProperty("url", req.state.httpAddress + "/app/" + WatchCommands.string(newest, "file"));
            }
            return Reply.ok(result);
        }
    }

    /**
     * Keeps the push client id of the user; status 2 (logged out) drops it.
     */
    static Object updatepushnotification(Request req) {
        synchronized (req.state) {
            JsonObject user = user(req);
            if (user == null) {
                return Reply.badKey();
            }
            WatchCommands.remove(req.state, "pushclients", "userid", req.str("userid"));
            if (req.num("status") != 2) {
                JsonObject client = new JsonObject();
                client.addProperty("userid", req.str("userid"));
                client.addProperty("clientid", req.str("user_id"));
                client.addProperty("system", req.num("system"));
                req.state.list("pushclients").add(client);
            }
            return Reply.ok(null);
        }
    }

    /**
     * ifbuy "1" when the watch's video service is bought.
     */
    static Object videocallinfo(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            JsonObject service = req.state.find("videoservices", "terminalid", req.str("terminalid"));
            JsonObject result = new JsonObject();
            result.addProperty("ifbuy", service != null && "1".equals(WatchCommands.string(service, "ifbuy")) ? "1" : "0");
            return Reply.ok(result);
        }
    }

    /**
     * Calling the watch up for a video call: "calling" at once (state 1, no iflogin: the app reads
     * on), then after WATCH_DELAY_MS the watch's answer: state 0 with iflogin 1 when it is logged
     * in to the video service (has a video id and a bought service), iflogin 0 when not, state 2
     * when it is powered off.
     */
    static Object videocall(Request req) throws Exception {
        String terminalid = req.str("terminalid");
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
        }
        JsonObject calling = new JsonObject();
        calling.addProperty("state", 1);
        req.push(Reply.ok(calling));
        WatchCommands.sleep(WatchCommands.WATCH_DELAY_MS);
        synchronized (req.state) {
            JsonObject result = new JsonObject();
            if (WatchCommands.poweredOff(req.state, terminalid)) {
                result.addProperty("state", 2);
                result.addProperty("iflogin", 0);
            } else {
                JsonObject terminal = req.state.terminal(terminalid);
                JsonObject service = req.state.find("videoservices", "terminalid", terminalid);
                boolean login = terminal != null && terminal.has("videoterminalid") && service != null
                        && "1".equals(WatchCommands.string(service, "ifbuy"));
                result.addProperty("state", 0);
                result.addProperty("iflogin", login ? 1 : 0);
            }
            State.log("video call to " + terminalid + ": " + result);
            return Reply.ok(result);
        }
    }
}
