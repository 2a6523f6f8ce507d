// Stand-in server for the watch cloud server: registering, verification codes, passwords.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Accounts are the "users" entries: a phone account is named by its number and has a country, a
 * mail account by its mail. Verification codes are made up per request and written to the log.
 */
public class AccountCommands {

    /**
     * The account name is taken.
     */
    public static final int CODE_NAME_TAKEN = 2;
    /**
     * The verification code is not the one sent last.
     */
    public static final int CODE_WRONG_VALIDCODE = 6;

    public static void register() {
        Commands.register("getvalidcode", req -> newAccountCode(req, req.str("phone")));
        Commands.register("getmailvalidcode", req -> newAccountCode(req, req.str("mail")));
        Commands.register("register", AccountCommands::register);
        Commands.register("mailregister", AccountCommands::mailregister);
        Commands.register("getvalidcodeforreset", AccountCommands::getvalidcodeforreset);
        Commands.register("updateuserbyvalidcodehandler", AccountCommands::updateuserbyvalidcodehandler);
    }

    /**
     * A code for an account still to be registered; refused when the name is taken.
     */
    static Object newAccountCode(Request req, String account) {
        synchronized (req.state) {
            if (account == null || account.trim().isEmpty()) {
                return Reply.code(LoginCommands.CODE_WRONG, "no account");
            }
            if (req.state.userByName(account) != null) {
                return Reply.code(CODE_NAME_TAKEN, "account exists");
            }
            req.state.newValidCode(account);
            return Reply.ok(null);
        }
    }

    private static Object newUser(Request req, String username, String mail, String phone, String country) {
        if (username == null || username.trim().isEmpty() || req.str("userpwd") == null || req.str("userpwd").isEmpty()) {
            return Reply.code(LoginCommands.CODE_WRONG, "no name or password");
        }
        if (req.state.userByName(username) != null) {
            return Reply.code(CODE_NAME_TAKEN, "account exists");
        }
        if (!req.state.checkValidCode(username, req.str("validcode"))) {
            return Reply.code(CODE_WRONG_VALIDCODE, "wrong verification code");
        }
        JsonObject user = new JsonObject();
        String userid = req.state.newId();
        user.addProperty("userid", userid);
        user.addProperty("username", username);
        user.addProperty("password", req.str("userpwd"));
        user.addProperty("country", country == null ? "" : country);
        user.addProperty("mail", mail);
        if (phone != null) {
            user.addProperty("phone", phone);
        }
        user.addProperty("name", "");
        user.addProperty("videouserid", "v" + userid);
        user.add("products", new JsonArray());
        req.state.list("users").add(user);
        State.log("new account " + username);
        return Reply.ok(null);
    }

    static Object register(Request req) {
        synchronized (req.state) {
            return newUser(req, req.str("username"), "", null, req.str("country"));
        }
    }

    static Object mailregister(Request req) {
        synchronized (req.state) {
            return newUser(req, req.str("username"), req.str("username"), req.str("phone"), "");
        }
    }

    /**
     * The account of "phone" (a number with its country, or a mail with an empty country), null
     * when there is none.
     */
    private static JsonObject account(Request req) {
        JsonObject user = req.state.userByName(req.str("phone"));
        String country = req.str("country");
        String own = user == null ? null : WatchCommands.string(user, "country");
        if (user != null && country != null && !country.isEmpty() && own != null && !own.isEmpty() && !country.equals(own)) {
            return null;
        }
        return user;
    }

    /**
     * A code for resetting the password; any code but 0 means the account is unknown.
     */
    static Object getvalidcodeforreset(Request req) {
        synchronized (req.state) {
            if (account(req) == null) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown account");
            }
            req.state.newValidCode(req.str("phone"));
            return Reply.ok(null);
        }
    }

    static Object updateuserbyvalidcodehandler(Request req) {
        synchronized (req.state) {
            JsonObject user = account(req);
            if (user == null) {
                return Reply.code(LoginCommands.CODE_WRONG, "unknown account");
            }
            String newpwd = req.str("newpwd");
            if (newpwd == null || newpwd.isEmpty()) {
                return Reply.code(LoginCommands.CODE_WRONG, "no password");
            }
            if (!req.state.checkValidCode(req.str("phone"), req.str("validcode"))) {
                return Reply.code(CODE_WRONG_VALIDCODE, "wrong verification code");
            }
            user.addProperty("password", newpwd);
            return Reply.ok(null);
        }
    }
}
