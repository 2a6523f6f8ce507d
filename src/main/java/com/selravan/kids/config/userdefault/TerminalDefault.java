/*
 * Keeps one watch's data in a JsonDefault built with "terminal_" plus the watch id, so id "42"
 * gives "terminal_42" and each watch's values stay apart from another watch's. Objects go through
 * getObject and putObject under the key constants below, and plain strings through getString and
 * putString. A setter only writes its own key, and getFencingIds is the one getter that replaces a
 * missing value.
 */
package com.selravan.kids.config.userdefault;

import com.google.gson.reflect.TypeToken;
import com.selravan.kids.network.socket.response.HeartRateModeQueryResult;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;

import java.util.List;

/**
 * What the app keeps of one watch (by terminalid): its config, fences, heart-rate data, steps and
 * last position.
 */
public class TerminalDefault extends JsonDefault {
    private static final String CONFIG = "config";
    private static final String FENCING_IDS = "fencing_ids";
    private static final String HEART_RATE_SETTINGS = "heart_rate_settings";
    private static final String HEART_RATE_LIST = "heart_rate_list";
    private static final String STEPS_TODAY = "steps_today";
    private static final String LAT = "lat";
    private static final String LNG = "lng";

    /**
     * The bare id; the store itself was built from the prefixed form.
     */
    private final String terminalid;

    public TerminalDefault(String terminalid) {
        super("terminal_" + terminalid);
        this.terminalid = terminalid;
    }

    public String getTerminalid() {
        return terminalid;
    }

    public TerminalConfigResult.Data getConfig() {
        return getObject(CONFIG, TerminalConfigResult.Data.class);
    }

    public void setConfig(TerminalConfigResult.Data config) {
        putObject(CONFIG, config);
    }

    /**
     * Never null: an empty list when no fence id is kept (LocationFencingModel reads it as is).
     */
    public List<String> getFencingIds() {
        // The anonymous TypeToken subclass carries the List<String> element type at runtime, which
        // a plain List.class would lose to erasure.
        List<String> ids = getObject(FENCING_IDS, new TypeToken<List<String>>() {
        });
        // This fresh list is not stored, so a caller that adds ids to it must pass it back through
        // setFencingIds for the change to be kept.
        return ids != null ? ids : new java.util.ArrayList<String>();
    }

    public void setFencingIds(List<String> ids) {
        putObject(FENCING_IDS, ids);
    }

    public HeartRateModeQueryResult.Result getHeartRateSettings() {
        return getObject(HEART_RATE_SETTINGS, HeartRateModeQueryResult.Result.class);
    }

    public void setHeartRateSettings(HeartRateModeQueryResult.Result settings) {
        putObject(HEART_RATE_SETTINGS, settings);
    }

    public void setHeartRateList(HeartRateQueryResult list) {
        putObject(HEART_RATE_LIST, list);
    }

    public String getStepsToday() {
        return getString(STEPS_TODAY);
    }

    public void setStepsToday(String steps) {
        putString(STEPS_TODAY, steps);
    }

    public void setLat(String lat) {
        putString(LAT, lat);
    }

    public void setLng(String lng) {
        putString(LNG, lng);
    }
}
