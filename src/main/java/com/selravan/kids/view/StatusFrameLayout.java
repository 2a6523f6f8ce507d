package com.selravan.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that, when set in the status bar, takes the status bar's height as extra top
 * padding so its content starts below the bar.
 */
public class StatusFrameLayout extends FrameLayout {
    private int statusBarPadding = 0;

    public StatusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInStatusBar(boolean inStatusBar) {
        int padding = inStatusBar ? getStatusBarHeight() : 0;
        setPadding(getPaddingLeft(), getPaddingTop() - statusBarPadding + padding, getPaddingRight(), getPaddingBottom());
        statusBarPadding = padding;
    }

    private int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
