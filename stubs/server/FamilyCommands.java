// Stand-in server for the watch cloud server: watchers, white list, friends, owner change, removal, confirm state.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A watcher is a "userterminals" entry: its relation is info.relation, its own number "phone"
 * and "phoneareacode" (by default the user's name when that is a number, and the user's
 * country). White-list numbers are in "whitelist", the watch's friends in "friends", follow
 * requests waiting for the owner in "authrequests" ({logid, terminalid, phone}).
 */
public class FamilyCommands {

    /**
     * Watchers and white-list numbers share this many places.
     */
    static final int PLACES = 30;

    public static void register() {
        Commands.register("querywatcherlist", FamilyCommands::querywatcherlist);
        Commands.register("updateuserterminalinfo2", FamilyCommands::updateuserterminalinfo2);
        Commands.register("changeterminalowner", FamilyCommands::changeterminalowner);
        Commands.register("kickterminaluser", FamilyCommands::kickterminaluser);
        Commands.register("deleteterminal", FamilyCommands::deleteterminal);
        Commands.register("updateconfirmstate", FamilyCommands::updateconfirmstate);
        Commands.register("authphone", FamilyCommands::authphone);
        Commands.register("querywhitelist", FamilyCommands::querywhitelist);
        Commands.register("savewhitelist", FamilyCommands::savewhitelist);
        Commands.register("updatewhitelist", FamilyCommands::updatewhitelist);
        Commands.register("deletewhitelist", FamilyCommands::deletewhitelist);
        Commands.register("queryfriend", FamilyCommands::queryfriend);
        Commands.register("updatefriend", FamilyCommands::updatefriend);
        Commands.register("deletefriend", FamilyCommands::deletefriend);
    }

    private static JsonObject phone(String phonename, String phonenumber) {
        JsonObject phone = new JsonObject();
        phone.addProperty("phonename", phonename);
        phone.addProperty("phonenumber", phonenumber);
        return phone;
    }

    private static JsonObject info(JsonObject ut) {
        if (!ut.has("info")) {
            ut.add("info", new JsonObject());
        }
        return ut.getAsJsonObject("info");
    }

    private static String user(JsonObject ut) {
        return WatchCommands.string(ut, "userid");
    }

    /**
     * The watcher of that user name, null when that user does not watch the watch.
     */
    private static JsonObject watcher(State state, String terminalid, String username) {
        JsonObject user = username == null ? null : state.userByName(username);
        return user == null ? null : state.userTerminal(user.get("userid").getAsString(), terminalid);
    }

    static Object querywatcherlist(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            JsonArray list = new JsonArray();
            for (JsonObject ut : req.state.findAll("userterminals", "terminalid", req.str("terminalid"))) {
                JsonObject user = req.state.find("users", "userid", WatchCommands.string(ut, "userid"));
                if (user == null) {
                    continue;
                }
                String username = WatchCommands.string(user, "username");
                String number = ut.has("phone") ? WatchCommands.string(ut, "phone")
                        : username.matches("[0-9]+") ? username : "";
                String areacode = ut.has("phoneareacode") ? WatchCommands.string(ut, "phoneareacode")
                        : WatchCommands.string(user, "country");
                JsonObject d = new JsonObject();
                d.add("phone", phone(WatchCommands.string(info(ut), "relation"), number));
                d.addProperty("areacode", areacode);
                d.addProperty("isowner", WatchCommands.isOwner(ut) ? 1 : 0);
                d.addProperty("username", username);
                list.add(d);
            }
            return Reply.ok(list);
        }
    }

    /**
     * The relation and number of the watcher named by username; another watcher's only by the
     * owner.
     */
    static Object updateuserterminalinfo2(Request req) {
        synchronized (req.state) {
            JsonObject link = WatchCommands.link(req);
            if (link == null) {
                return WatchCommands.denied(req);
            }
            JsonObject target = watcher(req.state, req.str("terminalid"), req.str("username"));
            if (target == null) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown watcher");
            }
            if (target != link && !WatchCommands.isOwner(link)) {
                return Reply.code(WatchCommands.CODE_NOT_OWNER, "not the owner");
            }
            info(target).addProperty("relation", req.str("relation"));
            if (req.str("phone") != null) {
                target.addProperty("phone", req.str("phone"));
                target.addProperty("phoneareacode", req.str("areacode"));
            }
            return Reply.ok(null);
        }
    }

    /**
     * The owner hands the watch over to the watcher named by username.
     */
    static Object changeterminalowner(Request req) {
        return ownerActsOn(req, (link, target) -> {
            link.addProperty("isowner", 0);
            target.addProperty("isowner", 1);
            Pushes.queue(req.state, user(target), "ownerchange", req.str("terminalid"));
            State.log("owner of " + req.str("terminalid") + " is now " + req.str("username"));
        });
    }

    /**
     * The owner removes another watcher.
     */
    static Object kickterminaluser(Request req) {
        return ownerActsOn(req, (link, target) -> {
            JsonObject push = Pushes.push(req.state, user(target), "kickuser", req.str("terminalid"));
            if (req.str("time") != null) {
                push.addProperty("time", req.str("time"));
            }
            Pushes.queue(req.state, user(target), push);
            req.state.list("userterminals").remove(target);
            State.log(req.str("username") + " removed from " + req.str("terminalid") + " at " + req.str("time"));
        });
    }

    private interface OwnerAction {
        void apply(JsonObject link, JsonObject target);
    }

    /**
     * Runs the action when the requester owns the watch and username names another of its
     * watchers; otherwise the refusal.
     */
    private static Object ownerActsOn(Request req, OwnerAction action) {
        synchronized (req.state) {
            JsonObject link = WatchCommands.link(req);
            if (link == null) {
                return WatchCommands.denied(req);
            }
            if (!WatchCommands.isOwner(link)) {
                return Reply.code(WatchCommands.CODE_NOT_OWNER, "not the owner");
            }
            JsonObject target = watcher(req.state, req.str("terminalid"), req.str("username"));
            if (target == null || target == link) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown watcher");
            }
            action.apply(link, target);
            return Reply.ok(null);
        }
    }

    /**
     * The user stops watching the watch. An owner must hand it over first while others watch it.
     */
    static Object deleteterminal(Request req) {
        synchronized (req.state) {
            JsonObject link = WatchCommands.link(req);
            if (link == null) {
                return WatchCommands.denied(req);
            }
            if (WatchCommands.isOwner(link) && req.state.findAll("userterminals", "terminalid", req.str("terminalid")).size() > 1) {
                return Reply.code(WatchCommands.CODE_NOT_OWNER, "hand the watch over first");
            }
            req.state.list("userterminals").remove(link);
            Pushes.queue(req.state, user(link), "delterminal", req.str("terminalid"));
            return Reply.ok(null);
        }
    }

    /**
     * Owner only: state 1 makes new watchers wait for the owner's consent.
     */
    static Object updateconfirmstate(Request req) {
        synchronized (req.state) {
            JsonObject link = WatchCommands.link(req);
            if (link == null) {
                return WatchCommands.denied(req);
            }
            if (!WatchCommands.isOwner(link)) {
                return Reply.code(WatchCommands.CODE_NOT_OWNER, "not the owner");
            }
            int state = req.num("state");
            if (state != 0 && state != 1) {
                return Reply.code(LoginCommands.CODE_WRONG, "bad state");
            }
            WatchCommands.config(req.state, req.str("terminalid")).addProperty("confirmstate", state);
            return Reply.ok(null);
        }
    }

    /**
     * The owner's answer (ispass 1 yes, 0 no) to the follow request logid: on yes the account of
     * the request's phone becomes a watcher. The asker is told (authpass, and addterminal on yes),
     * so are the owner's other phones (authphoneresult).
     */
    static Object authphone(Request req) {
        synchronized (req.state) {
            JsonObject user = LoginCommands.user(req);
            if (user == null) {
                return Reply.badKey();
            }
            JsonObject request = req.state.find("authrequests", "logid", req.str("logid"));
            String terminalid = request == null ? null : WatchCommands.string(request, "terminalid");
            JsonObject link = req.state.userTerminal(user.get("userid").getAsString(), terminalid);
            if (link == null) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown logid");
            }
            if (!WatchCommands.isOwner(link)) {
                return Reply.code(WatchCommands.CODE_NOT_OWNER, "not the owner");
            }
            req.state.list("authrequests").remove(request);
            JsonObject asker = req.state.userByName(WatchCommands.string(request, "phone"));
            if (req.num("ispass") == 1 && asker != null
                    && req.state.userTerminal(asker.get("userid").getAsString(), terminalid) == null) {
                JsonObject ut = new JsonObject();
                ut.addProperty("userterminalid", req.state.newId());
                ut.addProperty("userid", asker.get("userid").getAsString());
                ut.addProperty("terminalid", terminalid);
                ut.addProperty("isowner", 0);
                ut.add("info", info(link).deepCopy());
                info(ut).addProperty("relation", "");
                req.state.list("userterminals").add(ut);
                Pushes.queue(req.state, user(ut), "addterminal", terminalid);
            }
            if (asker != null) {
                Pushes.queue(req.state, asker.get("userid").getAsString(), "authpass", terminalid, "ispass", req.num("ispass") == 1 ? 1 : 0);
            }
            Pushes.queue(req.state, user(link), "authphoneresult", terminalid, "logid", req.str("logid"), "isauth", req.num("ispass") == 1 ? 1 : 2);
            return Reply.ok(null);
        }
    }

    static Object querywhitelist(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            JsonArray list = new JsonArray();
            for (JsonObject w : req.state.findAll("whitelist", "terminalid", req.str("terminalid"))) {
                JsonObject d = new JsonObject();
                d.add("phone", phone(WatchCommands.string(w, "phonename"), WatchCommands.string(w, "phonenumber")));
                d.addProperty("phoneid", WatchCommands.string(w, "phoneid"));
                d.addProperty("username", WatchCommands.string(w, "username"));
                list.add(d);
            }
            return Reply.ok(list);
        }
    }

    private static JsonObject requestPhone(Request req) {
        return req.json.has("phone") && req.json.get("phone").isJsonObject() ? req.json.getAsJsonObject("phone") : new JsonObject();
    }

    /**
     * A new white-list number: refused when the number is there already or the places are taken.
     */
    static Object savewhitelist(Request req) {
        synchronized (req.state) {
            JsonObject link = WatchCommands.link(req);
            if (link == null) {
                return WatchCommands.denied(req);
            }
            String terminalid = req.str("terminalid");
            JsonObject phone = requestPhone(req);
            String number = WatchCommands.string(phone, "phonenumber");
            if (number == null || number.isEmpty()) {
                return Reply.code(LoginCommands.CODE_WRONG, "no number");
            }
            for (JsonObject w : req.state.findAll("whitelist", "terminalid", terminalid)) {
                if (number.equals(WatchCommands.string(w, "phonenumber"))) {
                    return Reply.code(2, "number exists");
                }
            }
            if (req.state.findAll("whitelist", "terminalid", terminalid).size()
                    + req.state.findAll("userterminals", "terminalid", terminalid).size() >= PLACES) {
                return Reply.code(LoginCommands.CODE_WRONG, "no place left");
            }
            JsonObject w = new JsonObject();
            w.addProperty("phoneid", req.state.newId());
            w.addProperty("terminalid", terminalid);
            w.addProperty("phonename", WatchCommands.string(phone, "phonename"));
            w.addProperty("phonenumber", number);
            w.addProperty("username", WatchCommands.string(LoginCommands.user(req), "username"));
            req.state.list("whitelist").add(w);
            return Reply.ok(null);
        }
    }

    private static JsonObject entry(Request req, String key, String idField, String id) {
        JsonObject o = req.state.find(key, idField, id);
        return o == null || !req.str("terminalid").equals(WatchCommands.string(o, "terminalid")) ? null : o;
    }

    static Object updatewhitelist(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            JsonObject w = entry(req, "whitelist", "phoneid", req.str("phoneid"));
            if (w == null) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown phoneid");
            }
            JsonObject phone = requestPhone(req);
            w.addProperty("phonename", WatchCommands.string(phone, "phonename"));
            w.addProperty("phonenumber", WatchCommands.string(phone, "phonenumber"));
            return Reply.ok(null);
        }
    }

    static Object deletewhitelist(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            JsonObject w = entry(req, "whitelist", "phoneid", req.str("phoneid"));
            if (w == null) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown phoneid");
            }
            req.state.list("whitelist").remove(w);
            return Reply.ok(null);
        }
    }

    static Object queryfriend(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            JsonArray friends = new JsonArray();
            for (JsonObject f : req.state.findAll("friends", "terminalid", req.str("terminalid"))) {
                JsonObject d = new JsonObject();
                d.addProperty("friendid", WatchCommands.string(f, "friendid"));
                d.addProperty("relation", WatchCommands.string(f, "relation"));
                d.addProperty("phonenumber", WatchCommands.string(f, "phonenumber"));
                friends.add(d);
            }
            JsonObject result = new JsonObject();
            result.add("friends", friends);
            return Reply.ok(result);
        }
    }

    /**
     * The friend is named by phoneid (its friendid).
     */
    static Object updatefriend(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            JsonObject f = entry(req, "friends", "friendid", req.str("phoneid"));
            if (f == null) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown friend");
            }
            f.addProperty("relation", req.str("relation"));
            return Reply.ok(null);
        }
    }

    static Object deletefriend(Request req) {
        synchronized (req.state) {
            if (WatchCommands.link(req) == null) {
                return WatchCommands.denied(req);
            }
            JsonObject f = entry(req, "friends", "friendid", req.str("phoneid"));
            if (f == null) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown friend");
            }
            req.state.list("friends").remove(f);
            return Reply.ok(null);
        }
    }
}
