// Stand-in for JusTalk's call layer (com.justalk.cloud.lemon.MtcCall); the video call service is not here, its calls are kept in process.
package com.justalk.cloud.lemon;

import java.util.ArrayList;
import java.util.List;

/**
 * Call sessions of the logged-in client. The far end of an outgoing call answers at once; a call
 * from the far end comes in through Mtc_CallIncoming.
 */
public class MtcCall {
    public static final int STATE_PENDING = 1;
    public static final int STATE_TALKING = 2;
    public static final int STATE_TERMED = 3;

    /** Told when a call comes in, changes state or ends. */
    public interface Listener {
        void onCallIncoming(int sessId);

        void onCallStateChanged(int sessId, int state);
    }

    public static class Session {
        public final int id;
        public final String peer;
        public final boolean video;
        public final boolean incoming;
        public int state = STATE_PENDING;

        Session(int id, String peer, boolean video, boolean incoming) {
            this.id = id;
            this.peer = peer;
            this.video = video;
            this.incoming = incoming;
        }
    }

    private static final List<Session> sessions = new ArrayList<Session>();
    private static int nextId = 1;
    private static Listener listener;

    public static synchronized void Mtc_CallSetListener(Listener l) {
        listener = l;
    }

    public static synchronized Session Mtc_CallGetSession(int sessId) {
        for (Session s : sessions) {
            if (s.id == sessId) {
                return s;
            }
        }
        return null;
    }

    /**
     * Calls peer; the far end answers at once. The session id, or -1 when not logged in or
     * without a peer.
     */
    public static int Mtc_Call(String peer, boolean video, String extra) {
        if (MtcCli.Mtc_CliGetState() != MtcCli.STATE_LOGINED || peer == null || peer.length() == 0) {
            return -1;
        }
        Session s = add(peer, video, false);
        setState(s, STATE_TALKING);
        return s.id;
    }

    /**
     * The far end (peer) calls the logged-in client. The session id, or -1 when not logged in.
     */
    public static int Mtc_CallIncoming(String peer, boolean video) {
        if (MtcCli.Mtc_CliGetState() != MtcCli.STATE_LOGINED) {
            return -1;
        }
        Session s = add(peer, video, true);
        Listener l = listener();
        if (l != null) {
            l.onCallIncoming(s.id);
        }
        return s.id;
    }

    public static int Mtc_CallAnswer(int sessId) {
        Session s = Mtc_CallGetSession(sessId);
        if (s == null || s.state != STATE_PENDING) {
            return -1;
        }
        setState(s, STATE_TALKING);
        return 0;
    }

    public static int Mtc_CallTerm(int sessId) {
        Session s = Mtc_CallGetSession(sessId);
        if (s == null) {
            return -1;
        }
        synchronized (MtcCall.class) {
            sessions.remove(s);
        }
        setState(s, STATE_TERMED);
        return 0;
    }

    static void Mtc_CallTermAll() {
        List<Session> all;
        synchronized (MtcCall.class) {
            all = new ArrayList<Session>(sessions);
        }
        for (Session s : all) {
            Mtc_CallTerm(s.id);
        }
    }

    private static synchronized Session add(String peer, boolean video, boolean incoming) {
        Session s = new Session(nextId++, peer, video, incoming);
        sessions.add(s);
        return s;
    }

    private static synchronized Listener listener() {
        return listener;
    }

    private static void setState(Session s, int state) {
        s.state = state;
        Listener l = listener();
        if (l != null) {
            l.onCallStateChanged(s.id, state);
        }
    }
}
