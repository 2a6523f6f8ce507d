package com.selravan.kids.config;

/**
 * Reading of a watch's config. workmode is "mode@interval": "2@1" and "1@1" exact, "3@10" normal,
 * "4@0" power saving, "0@0" or empty when the watch has no location modes.
 */
public class TerminalConfig {
    /**
     * True when the watch reports its location by itself (every mode but power saving and none).
     */
    public static boolean isAudoLocationMode(String workmode) {
        if (workmode == null || workmode.length() == 0 || "0@0".equals(workmode)) {
            return false;
        }
        return !workmode.startsWith("4@");
    }
}
