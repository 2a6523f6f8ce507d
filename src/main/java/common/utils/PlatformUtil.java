/*
 * Reads the app's foreground state, the status bar height and the current window's size in pixels.
 */
package common.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.selravan.kids.component.MyApplication;

public class PlatformUtil {
    /**
     * True while one of the app's screens is in the foreground, as the screens report it to
     * MyApplication in onResume/onPause.
     */
    public static boolean isRunningForeground(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof MyApplication) {
            return ((MyApplication) app).isRunningForeground();
        }
        // When the application context is not MyApplication, the app's singleton is asked instead;
        // the result is false if that singleton is not set.
        return MyApplication.getInstance() != null && MyApplication.getInstance().isRunningForeground();
    }

    public static int statusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The height comes from the platform's own status_bar_height dimension; the result is 0
        // when that resource is not found.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int windowWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int windowHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    private static DisplayMetrics metrics(Activity activity) {
        // Each call fills a new DisplayMetrics from the activity's default display.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
