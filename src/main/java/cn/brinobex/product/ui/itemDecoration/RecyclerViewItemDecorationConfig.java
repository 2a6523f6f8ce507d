/*
 * Holds one shared set of default values for item decorations, created lazily by getInstance with
 * double-checked locking. Only getters exist, so the values stay at their initial state: size 1,
 * transparent colour, and every draw flag false.
 */
package cn.brinobex.product.ui.itemDecoration;

import android.graphics.Color;

/**
 * RecyclerViewItemDecoration 的默认配置: 1px, 透明, 不画头、尾、左、右
 */
public class RecyclerViewItemDecorationConfig {

    private static RecyclerViewItemDecorationConfig mInstance = null;

    /**
     * Decoration thickness, 1 by default.
     */
    private int decorationSize = 1;
    private int decorationColor = Color.TRANSPARENT;
    private boolean isDrawAll = false;
    private boolean isDrawHead = false;
    private boolean isDrawFoot = false;
    private boolean isDrawLeft = false;
    private boolean isDrawRight = false;

    private RecyclerViewItemDecorationConfig() {
    }

    public static RecyclerViewItemDecorationConfig getInstance() {
        if (mInstance == null) {
            synchronized (RecyclerViewItemDecorationConfig.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (mInstance == null) {
                    mInstance = new RecyclerViewItemDecorationConfig();
                }
            }
        }
        return mInstance;
    }

    public int getDecorationSize() {
        return decorationSize;
    }

    public int getDecorationColor() {
        return decorationColor;
    }

    public boolean isDrawAll() {
        return isDrawAll;
    }

    public boolean isDrawHead() {
        return isDrawHead;
    }

    public boolean isDrawFoot() {
        return isDrawFoot;
    }

    public boolean isDrawLeft() {
        return isDrawLeft;
    }

    public boolean isDrawRight() {
        return isDrawRight;
    }
}
