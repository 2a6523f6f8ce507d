package com.selravan.kids.video;

/**
 * Helpers about the calls of JCManager.
 */
public class JCCallUtils {

    /**
     * True when no call is placed, ringing or in progress.
     */
    public static boolean isIdle() {
        return JCManager.getInstance().call.getCallItems().isEmpty();
    }
}
