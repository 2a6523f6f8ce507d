/*
 * A View whose height is always forced to the system status bar height, while its width follows
 * the parent's spec as usual; it can be used to pad content under a translucent status bar.
 */
package cn.brinobex.product.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度固定为系统状态栏高度的View
 */
public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec from the parent is replaced by an exact spec, so layout_height in XML
        // has no effect.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getStatusBarHeight(getContext()), MeasureSpec.EXACTLY));
    }

    private int getStatusBarHeight(Context context) {
        try {
            // Looks up the platform status_bar_height dimension by name; a missing resource or any
            // exception gives a height of 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
