/*
 * Static helpers with no shared state. They check whether strings, maps and collections are empty,
 * count a string's display width, and test whether a class is a refresh head or foot view. They
 * also report whether an Activity can still be used and whether the caller runs on the main
 * thread.
 */
package cn.brinobex.product.util;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import cn.brinobex.product.ui.refreshLoad.FootViewImp;
import cn.brinobex.product.ui.refreshLoad.HeadViewImp;

import java.util.Collection;
import java.util.Map;

/**
 * 通用工具
 */
public class ProductUtil {

    /**
     * 字符串是否为空 ( null 或 "" )
     */
    public static boolean isNull(String str) {
        return str == null || str.length() <= 0;
    }

    /**
     * Map 是否为空 ( null 或没有元素 )
     */
    public static boolean isNull(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 集合是否为空 ( null 或没有元素 )
     */
    public static boolean isNull(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 计算显示长度: ASCII 字符算 1, 其它字符 ( 中文、全角等 ) 算 2
     */
    public static int calculateLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // Counts UTF-16 chars: "ab中" gives 1+1+2=4, and a character outside the BMP is two
            // chars and so counts 4.
            length += str.charAt(i) <= 0x7F ? 1 : 2;
        }
        return length;
    }

    /**
     * clazz 是否是实现了 HeadViewImp ( isHead ) 或 FootViewImp ( !isHead ) 的 View
     */
    public static boolean isHeadFootViewImp(Class<?> clazz, boolean isHead) {
        // The class must be a View subtype as well as implement the chosen interface; null gives
        // false.
        if (clazz == null || !View.class.isAssignableFrom(clazz)) {
            return false;
        }
        return isHead ? HeadViewImp.class.isAssignableFrom(clazz) : FootViewImp.class.isAssignableFrom(clazz);
    }

    /**
     * activity 是否还可以使用 ( 不为空, 没有在结束, 没有销毁 )
     */
    public static boolean canUserActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * 当前是否是主线程
     */
    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, which never equals the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
