// Stand-in for JusTalk's client layer (com.justalk.cloud.lemon.MtcCli); the video call service is not here, its login is kept in process.
package com.justalk.cloud.lemon;

/**
 * Login state of the video call client. A login with a user id (any password) is accepted at once.
 */
public class MtcCli {
    public static final int STATE_LOGOUTED = 0;
    public static final int STATE_LOGINING = 1;
    public static final int STATE_LOGINED = 2;

    /** Told of every change of the login state. */
    public interface Listener {
        void onStateChanged(int state);
    }

    private static int state = STATE_LOGOUTED;
    private static String userId;
    private static Listener listener;

    public static synchronized void Mtc_CliSetListener(Listener l) {
        listener = l;
    }

    public static synchronized int Mtc_CliGetState() {
        return state;
    }

    /**
     * The logged-in user id, or null.
     */
    public static synchronized String Mtc_CliGetUserId() {
        return state == STATE_LOGINED ? userId : null;
    }

    /**
     * 0 when logged in, -1 without a user id.
     */
    public static int Mtc_CliLogin(String uid, String password) {
        if (uid == null || uid.length() == 0) {
            return -1;
        }
        synchronized (MtcCli.class) {
            userId = uid;
        }
        setState(STATE_LOGINING);
        setState(STATE_LOGINED);
        return 0;
    }

    public static int Mtc_CliLogout() {
        MtcCall.Mtc_CallTermAll();
        setState(STATE_LOGOUTED);
        return 0;
    }

    private static void setState(int newState) {
        Listener l;
        synchronized (MtcCli.class) {
            if (state == newState) {
                return;
            }
            state = newState;
            l = listener;
        }
        if (l != null) {
            l.onStateChanged(newState);
        }
    }
}
