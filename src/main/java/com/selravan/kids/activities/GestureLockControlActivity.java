/*
 * Keeps the switch, hint and pad in step with the current user's stored gesture lock. setupViews
 * loads the user's settings before it sets the switch, and switchLock recomputes what shows.
 * setPattern, fed by the pad, walks through the draw and confirm steps and calls switchLock again
 * after each outcome to reset.
 */
package com.selravan.kids.activities;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.view.GestureLockPad;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import common.utils.PromptUtil;

/**
 * Gesture lock settings: the switch shows the user's setting; switching it on asks for a pattern
 * of at least 4 points, then the same again; switching it off clears it.
 */
@EActivity(R.layout.activity_gesture_lock_control)
public class GestureLockControlActivity extends BaseActivity {
    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;
    @ViewById(R.id.gesture_lock_switch)
    CompoundButton gesture_lock_switch;
    @ViewById(R.id.gesture_lock_hint_tv)
    TextView gesture_lock_hint_tv;
    @ViewById(R.id.gesture_lock_pad)
    GestureLockPad gesture_lock_pad;

    /**
     * Settings for the user id read in setupViews; this must be set before the switch first
     * changes.
     */
    private UserDefault userDefault;
    /**
     * The pattern drawn first, waiting for the same again; null while none is.
     */
    private String firstPattern;

    @AfterViews
    void setupViews() {
        title_bar_title_tv.setText(R.string.gesture_lock_control_title);
        userDefault = new UserDefault(new AppDefault().getUserid());
        gesture_lock_pad.setOnPatternListener(new GestureLockPad.OnPatternListener() {
            @Override
            public void onPattern(String pattern) {
                setPattern(pattern);
            }
        });
        // Runs last, after userDefault is set: if the stored value differs from the switch's
        // current state, the checked-change listener calls switchLock, which reads userDefault.
        gesture_lock_switch.setChecked(userDefault.isOpenGestureLock());
    }

    /**
     * The pad shows while the switch is on and the lock has no pattern yet.
     */
    @CheckedChange(R.id.gesture_lock_switch)
    void switchLock(boolean isChecked) {
        // Any change drops a half-finished confirmation, so the next pattern counts as a first
        // one.
        firstPattern = null;
        if (!isChecked) {
            userDefault.setGestureLock(null);
        }
        int visibility = isChecked && !userDefault.isOpenGestureLock() ? View.VISIBLE : View.GONE;
        gesture_lock_hint_tv.setText(R.string.gesture_lock_draw);
        gesture_lock_hint_tv.setVisibility(visibility);
        gesture_lock_pad.setVisibility(visibility);
    }

    void setPattern(String pattern) {
        // Counts the characters of the pattern string; after a too-short or differing pattern,
        // switchLock(true) below starts over from the first draw.
        if (pattern.length() < 4) {
            PromptUtil.toast(this, R.string.gesture_lock_too_short);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            gesture_lock_hint_tv.setText(R.string.gesture_lock_draw_again);
            // Returns early so that switchLock does not clear firstPattern before the repeat is
            // drawn.
            return;
        } else if (!firstPattern.equals(pattern)) {
            PromptUtil.toast(this, R.string.gesture_lock_differs);
        } else {
            userDefault.setGestureLock(pattern);
            PromptUtil.toast(this, R.string.gesture_lock_set);
        }
        // After saving, visibility is recomputed from the stored state, so the pad hides once
        // isOpenGestureLock reports the lock as on.
        switchLock(true);
    }

    @Click(R.id.title_bar_left_iv)
    void back() {
        finish();
    }
}
