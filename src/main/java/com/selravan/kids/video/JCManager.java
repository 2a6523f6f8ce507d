/*
 * Wraps the JusTalk client in a lazily created singleton holding the client, the list of calls and
 * a media channel stub. initialize must run first: it registers the listeners that turn client
 * state changes and call callbacks into JCEvents on EventBus. Call keeps the list of CallItems
 * under its own lock. It adds an item when a call is placed or comes in and removes it on
 * termination, posting one event per actual change.
 */
package com.selravan.kids.video;

import android.app.Application;

import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcCli;
import com.selravan.kids.video.JCEvent.JCEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The video call client (JusTalk): login of the video user, the calls, and the JCEvents posted on
 * EventBus for them (LOGIN, LOGOUT, CLIENT_STATE_CHANGE, CALL_ADD, CALL_UPDATE, CALL_REMOVE).
 */
public class JCManager {
    /**
     * Created on first getInstance; the synchronized method keeps two threads from making two
     * instances.
     */
    private static JCManager instance;

    public final Client client = new Client();
    public final Call call = new Call();
    public final MediaChannel mediaChannel = new MediaChannel();

    public static synchronized JCManager getInstance() {
        if (instance == null) {
            instance = new JCManager();
        }
        return instance;
    }

    /**
     * Connects the client's callbacks to the events.
     */
    public void initialize(Application application) {
        // The call list learns of incoming and ended calls only through the listeners set here.
        MtcCli.Mtc_CliSetListener(new MtcCli.Listener() {
            @Override
            public void onStateChanged(int state) {
                // CLIENT_STATE_CHANGE goes out for every state; LOGIN or LOGOUT follows it for
                // those two states only, so a subscriber sees both events in that order.
                post(JCEvent.EventType.CLIENT_STATE_CHANGE);
                if (state == MtcCli.STATE_LOGINED) {
                    post(JCEvent.EventType.LOGIN);
                } else if (state == MtcCli.STATE_LOGOUTED) {
                    post(JCEvent.EventType.LOGOUT);
                }
            }
        });
        MtcCall.Mtc_CallSetListener(new MtcCall.Listener() {
            @Override
            public void onCallIncoming(int sessId) {
                // add reads the session first; an id the client no longer knows adds nothing and
                // posts nothing.
                call.add(sessId);
            }

            @Override
            public void onCallStateChanged(int sessId, int state) {
                // Termination removes the item; reaching the talking state only posts CALL_UPDATE,
                // since items read their state live and need no change. Other states post nothing.
                if (state == MtcCall.STATE_TERMED) {
                    call.remove(sessId);
                } else if (state == MtcCall.STATE_TALKING) {
                    post(JCEvent.EventType.CALL_UPDATE);
                }
            }
        });
    }

    /**
     * Logs the video user in unless that user is logged in already.
     */
    public void loginIfLastLogined(String userId, String password) {
        // Example: logged in as user A, a call with A returns at once; with B, or when not logged
        // in, it logs in as given. userId must not be null, as equals is called on it.
        if (MtcCli.Mtc_CliGetState() == MtcCli.STATE_LOGINED && userId.equals(MtcCli.Mtc_CliGetUserId())) {
            return;
        }
        MtcCli.Mtc_CliLogin(userId, password);
    }

    /**
     * Ends every call and logs the video user out.
     */
    public void logout() {
        MtcCli.Mtc_CliLogout();
    }

    /**
     * Posted on the caller's thread, often a client callback thread; where the event is handled
     * depends on each subscriber's thread mode.
     */
    private static void post(JCEvent.EventType type) {
        EventBus.getDefault().post(new JCEvent(type));
    }

    public static class Client {
        private String displayName;

        /**
         * The name the called side sees.
         */
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * A snapshot of the session's fixed facts, taken when the call was added; only the state is
     * read live.
     */
    public static class CallItem {
        public final int sessId;
        public final String peer;
        public final boolean video;
        public final boolean incoming;

        CallItem(MtcCall.Session session) {
            sessId = session.id;
            peer = session.peer;
            video = session.video;
            incoming = session.incoming;
        }

        /**
         * MtcCall.STATE_PENDING (placed or ringing), STATE_TALKING or STATE_TERMED.
         */
        public int getState() {
            MtcCall.Session session = MtcCall.Mtc_CallGetSession(sessId);
            // A session the client no longer knows counts as ended.
            return session == null ? MtcCall.STATE_TERMED : session.state;
        }
    }

    public static class Call {
        /**
         * Every read and change of the list holds the Call instance's monitor.
         */
        private final List<CallItem> callItems = new ArrayList<CallItem>();

        /**
         * Calls userId (the watch's video id). False when the call could not be placed.
         */
        public boolean call(String userId, boolean video, String extra) {
            // A negative session id means the client refused the call; nothing is added or posted.
            int sessId = MtcCall.Mtc_Call(userId, video, extra);
            if (sessId < 0) {
                return false;
            }
            add(sessId);
            return true;
        }

        public synchronized List<CallItem> getCallItems() {
            // Returns a copy, so callers can iterate while callback threads add or remove items.
            return new ArrayList<CallItem>(callItems);
        }

        /**
         * The newest call, or null.
         */
        public synchronized CallItem getActiveCallItem() {
            // Items are appended in the order they were added, so the last is the newest: with
            // calls 5 then 7 held, 7 is returned, and after 7 is removed, 5.
            return callItems.isEmpty() ? null : callItems.get(callItems.size() - 1);
        }

        public boolean answer(CallItem item) {
            // The list is left unchanged here; the item's state follows the client, and
            // CALL_UPDATE is posted once talking.
            return MtcCall.Mtc_CallAnswer(item.sessId) == 0;
        }

        /**
         * Hangs up; CALL_REMOVE follows.
         */
        public boolean term(CallItem item) {
            if (MtcCall.Mtc_CallTerm(item.sessId) == 0) {
                // Removed at once rather than on STATE_TERMED; if that callback follows, remove
                // finds no item and posts no second CALL_REMOVE.
                remove(item.sessId);
                return true;
            }
            return false;
        }

        void add(int sessId) {
            MtcCall.Session session = MtcCall.Mtc_CallGetSession(sessId);
            if (session == null) {
                return;
            }
            // The event is posted after the lock is released, so subscribers run without it held.
            synchronized (this) {
                callItems.add(new CallItem(session));
            }
            post(JCEvent.EventType.CALL_ADD);
        }

        void remove(int sessId) {
            boolean removed = false;
            synchronized (this) {
                // Only the first item with the id is removed.
                for (int i = 0; i < callItems.size(); i++) {
                    if (callItems.get(i).sessId == sessId) {
                        callItems.remove(i);
                        removed = true;
                        break;
                    }
                }
            }
            // An unknown id posts nothing.
            if (removed) {
                post(JCEvent.EventType.CALL_REMOVE);
            }
        }
    }

    public static class MediaChannel {

        /**
         * 0 while no conference runs; this app holds no conferences.
         */
        public int getState() {
            return 0;
        }
    }
}
