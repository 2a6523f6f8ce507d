/*
 * A LinearLayoutManager whose vertical scrolling is blocked until setScrollEnabled(true) is
 * called; other layout behaviour is inherited unchanged.
 */
package cn.brinobex.product.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * 线性布局管理，同时可控制是否滚动
 */
public class ShowLinearLayoutManager extends LinearLayoutManager {
    /**
     * Defaults to false, so vertical scrolling is off from construction.
     */
    private boolean isScrollEnabled = false;

    public ShowLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Items are always laid out in normal order here, since reverseLayout is fixed to false.
     */
    public ShowLinearLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public ShowLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    /**
     * Horizontal lists are unaffected; only vertical scrolling depends on the flag.
     */
    @Override
    public boolean canScrollVertically() {
        //屏蔽上下滑动
        return isScrollEnabled && super.canScrollVertically();
    }
}
