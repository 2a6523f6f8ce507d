/*
 * Two shared loggers that write info-level lines to the Android log, each under a fixed tag.
 */
package common.utils;

import android.util.Log;

/**
 * Debug loggers, one tag each.
 */
public class MyLogger {
    private static final MyLogger J_LOG = new MyLogger("jLog");
    private static final MyLogger K_LOG = new MyLogger("kLog");

    private final String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    public static MyLogger jLog() {
        return J_LOG;
    }

    public static MyLogger kLog() {
        return K_LOG;
    }

    public void i(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.i(tag, String.valueOf(msg));
    }
}
