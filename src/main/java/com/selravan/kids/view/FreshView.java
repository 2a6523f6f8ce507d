package com.selravan.kids.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The heart-rate button of RMainActivity: an image the screen shows or hides and listens to.
 */
public class FreshView extends AppCompatImageView {

    public FreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
