// Stand-in for Umeng's feedback SDK (com.umeng.fb.FeedbackAgent); the feedback service is not here.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the user's contact info and the one conversation with the developers in the app's
 * preferences.
 */
public class FeedbackAgent {
    private static final String PREFS = "umeng_fb";
    private static final String KEY_CONTACT = "contact";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Null until setUserInfo has been called once.
     */
    public UserInfo getUserInfo() {
        String json = prefs().getString(KEY_CONTACT, null);
        if (json == null) {
            return null;
        }
        Map<String, String> contact = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                contact.put(key, object.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserInfo info = new UserInfo();
        info.setContact(contact);
        return info;
    }

    public void setUserInfo(UserInfo info) {
        Map<String, String> contact = info == null ? null : info.getContact();
        JSONObject object = new JSONObject(contact == null ? new HashMap<String, String>() : contact);
        prefs().edit().putString(KEY_CONTACT, object.toString()).apply();
    }

    /**
     * The conversation here lives only in these preferences and never reaches a server, while the
     * real SDK syncs it with Umeng's feedback service.
     */
    public Conversation getDefaultConversation() {
        return Conversation.getDefault(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
