/*
 * Network helpers: a connectivity check and a shared background executor.
 */
package common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetUtil {
    /**
     * One cached pool for the whole process: idle threads are reused, and a new thread is made
     * whenever none is free, with no upper limit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * True when the phone has a connected network.
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Runs the task on a background thread.
     */
    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
