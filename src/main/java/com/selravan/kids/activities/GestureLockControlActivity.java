package com.selravan.kids.activities;

import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Gesture lock settings: the screen's title.
 */
@EActivity(R.layout.activity_gesture_lock_control)
public class GestureLockControlActivity extends BaseActivity {
    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;

    @AfterViews
    void setupViews() {
        title_bar_title_tv.setText(R.string.gesture_lock_control_title);
    }

    @Click(R.id.title_bar_left_iv)
    void back() {
        finish();
    }
}
