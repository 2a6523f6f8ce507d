package common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.selravan.kids.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks. A check that finds a permission missing asks for it; the answer comes
 * back through the activity's onRequestPermissionsResult with the given request code.
 */
public class PermissionUtils {

    /**
     * True when granted; otherwise the permission is requested and false is returned.
     */
    public static boolean CheckPermission(Activity activity, String permission, int requestCode) {
        return CheckPermission(activity, new String[]{permission}, requestCode);
    }

    /**
     * True when all are granted; otherwise the missing ones are requested and false is returned.
     */
    public static boolean CheckPermission(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    /**
     * Like CheckPermission, but when any is missing all of them are requested again.
     */
    public static boolean checkPermissionAlwaysRequest(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the user when a requested permission was refused.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                PromptUtil.toast(activity, R.string.permission_denied);
                return;
            }
        }
    }
}
