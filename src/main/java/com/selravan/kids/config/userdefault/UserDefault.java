package com.selravan.kids.config.userdefault;

import com.google.gson.reflect.TypeToken;
import com.selravan.kids.network.http.response.GetUserInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import java.util.List;

/**
 * Settings of one account (by userid): its watches, its profile and its app choices.
 */
public class UserDefault extends JsonDefault {
    private static final String TERMINALS = "terminals";
    private static final String INFO = "info";
    private static final String HEADER = "header";
    private static final String MAP_UI_SETTINGS = "map_ui_settings";
    private static final String GESTURE_LOCK = "gesture_lock";
    private static final String GESTURE_PATTERN = "gesture_pattern";

    public UserDefault(String userid) {
        super("user_" + userid);
    }

    public List<TerminallistResult.Terminal> getTerminals() {
        return getObject(TERMINALS, new TypeToken<List<TerminallistResult.Terminal>>() {
        });
    }

    /**
     * Null clears the list.
     */
    public void setTerminals(List<TerminallistResult.Terminal> terminals) {
        putObject(TERMINALS, terminals);
    }

    public GetUserInfoResult getInfo() {
        return getObject(INFO, GetUserInfoResult.class);
    }

    public void setInfo(GetUserInfoResult info) {
        putObject(INFO, info);
    }

    /**
     * The account's own picture id on the server, or null.
     */
    public String getHeader() {
        String header = getString(HEADER);
        if (header == null) {
            GetUserInfoResult info = getInfo();
            if (info != null && info.pictureid != null && info.pictureid.length() > 0) {
                header = info.pictureid;
            }
        }
        return header;
    }

    /**
     * "2D", "3D" or "SATELLITE"; null until chosen.
     */
    public String getMapUISettings() {
        return getString(MAP_UI_SETTINGS);
    }

    public void setMapUISettings(String settings) {
        putString(MAP_UI_SETTINGS, settings);
    }

    public boolean isOpenGestureLock() {
        return sp().getBoolean(GESTURE_LOCK, false);
    }

    /**
     * The points of the lock's pattern, "1" to "9" in the order touched; null when the lock is off.
     */
    public String getGesturePattern() {
        return getString(GESTURE_PATTERN);
    }

    /**
     * Switches the lock on with the pattern; null switches it off and clears the pattern.
     */
    public void setGestureLock(String pattern) {
        sp().putBoolean(GESTURE_LOCK, pattern != null);
        putString(GESTURE_PATTERN, pattern);
    }
}
