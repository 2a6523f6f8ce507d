/*
 * A GridLayoutManager whose vertical scrolling stays off until setScrollEnabled(true) is called,
 * for example when the grid sits inside another scrolling parent.
 */
package cn.brinobex.product.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

/**
 * 可以控制是否允许滚动
 */
public class ShowGridLayoutManager extends GridLayoutManager {

    /**
     * Starts false, so a new manager never scrolls vertically.
     */
    private boolean isScrollEnabled = false;


    public ShowGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ShowGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public ShowGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    /**
     * Both the flag and the base orientation check must agree; horizontal scrolling is not
     * affected.
     */
    @Override
    public boolean canScrollVertically() {
        //屏蔽上下滑动
        return isScrollEnabled && super.canScrollVertically();
    }
}
