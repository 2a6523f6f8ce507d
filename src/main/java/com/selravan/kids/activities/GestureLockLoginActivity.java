package com.selravan.kids.activities;

import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Gesture lock screen shown when the app comes to the foreground: the screen's title.
 */
@EActivity(R.layout.activity_gesture_lock_login)
public class GestureLockLoginActivity extends BaseActivity {
    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;

    @AfterViews
    void setupViews() {
        title_bar_title_tv.setText(R.string.gesture_lock_login_title);
    }

    @Click(R.id.title_bar_left_iv)
    void back() {
        finish();
    }
}
