/*
 * A LinearLayout with no behaviour of its own; its two constructors forward to the superclass, so
 * it can only be built with an AttributeSet.
 */
package cn.brinobex.product.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout 基类 ( AutoRadiusLinearLayout 的父类 )
 */
public class StatusBarLinearLayout extends LinearLayout {

    public StatusBarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
