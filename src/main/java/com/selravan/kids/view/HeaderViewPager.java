package com.selravan.kids.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of watch heads on the main screen.
 */
public class HeaderViewPager extends ViewPager {

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
