package com.selravan.kids.activities;

import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.view.GestureLockPad;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import common.utils.PromptUtil;

/**
 * Gesture lock screen shown when the app comes to the foreground: the user's pattern closes it and
 * the app goes on underneath; a wrong one is refused.
 */
@EActivity(R.layout.activity_gesture_lock_login)
public class GestureLockLoginActivity extends BaseActivity {
    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;
    @ViewById(R.id.gesture_lock_pad)
    GestureLockPad gesture_lock_pad;

    @AfterViews
    void setupViews() {
        title_bar_title_tv.setText(R.string.gesture_lock_login_title);
        gesture_lock_pad.setOnPatternListener(new GestureLockPad.OnPatternListener() {
            @Override
            public void onPattern(String pattern) {
                unlock(pattern);
            }
        });
    }

    void unlock(String pattern) {
        if (pattern.equals(new UserDefault(new AppDefault().getUserid()).getGesturePattern())) {
            finish();
        } else {
            PromptUtil.toast(this, R.string.gesture_lock_wrong);
        }
    }

    /**
     * Back leaves the app, still locked, instead of closing the lock.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
