package common.utils;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A text size in sp for the given window width in pixels: wider screens get larger text.
     */
    public static int adjustFontSize(int windowWidth) {
        if (windowWidth <= 240) {
            return 10;
        } else if (windowWidth <= 320) {
            return 14;
        } else if (windowWidth <= 480) {
            return 18;
        } else if (windowWidth <= 720) {
            return 22;
        } else if (windowWidth <= 1080) {
            return 26;
        }
        return 30;
    }
}
