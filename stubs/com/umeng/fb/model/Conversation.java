// Stand-in for Umeng's feedback SDK (com.umeng.fb.model.Conversation); the feedback service is not here.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation with the developers, kept in the app's preferences. sync sends the user's new
 * replies; no developer answers here, so it receives no developer replies.
 */
public class Conversation {
    private static final String PREFS = "umeng_fb";
    private static final String KEY_REPLIES = "replies";

    public interface SyncListener {
        void onSendUserReply(List<Reply> replyList);

        void onReceiveDevReply(List<DevReply> replyList);
    }

    private final Context context;
    private final List<Reply> replies = new ArrayList<Reply>();

    private Conversation(Context context) {
        this.context = context;
        load();
    }

    /**
     * The one conversation of this app, as saved.
     */
    public static Conversation getDefault(Context context) {
        return new Conversation(context.getApplicationContext());
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    /**
     * Adds a user reply that the next sync sends.
     */
    public void addUserReply(String content) {
        replies.add(new Reply(content, System.currentTimeMillis(), false));
        save();
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>();
        for (Reply reply : replies) {
            if (!reply.sent) {
                reply.sent = true;
                sent.add(reply);
            }
        }
        save();
        if (listener != null) {
            listener.onSendUserReply(sent);
            listener.onReceiveDevReply(new ArrayList<DevReply>());
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void load() {
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                replies.add(new Reply(o.getString("content"), o.getLong("datetime"), o.getBoolean("sent")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                JSONObject o = new JSONObject();
                o.put("content", reply.content);
                o.put("datetime", reply.datetime);
                o.put("sent", reply.sent);
                array.put(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs().edit().putString(KEY_REPLIES, array.toString()).apply();
    }
}
