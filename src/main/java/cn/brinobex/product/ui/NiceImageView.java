/*
 * An AppCompatImageView with no behaviour of its own: both constructors pass their arguments
 * straight to the superclass, and there is no Context-only constructor.
 */
package cn.brinobex.product.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView 基类 ( ScaleImageView 的父类 )
 */
public class NiceImageView extends AppCompatImageView {

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
