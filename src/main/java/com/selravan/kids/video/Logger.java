/*
 * Writes any object to the Android info log under tag "Logger"; null prints as "null".
 */
package com.selravan.kids.video;

import android.util.Log;

/**
 * Debug log.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
