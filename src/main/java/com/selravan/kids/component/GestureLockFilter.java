package com.selravan.kids.component;

import android.app.Activity;

import com.selravan.kids.activities.GestureLockLoginActivity_;
import com.selravan.kids.activities.LoginActivity;
import com.selravan.kids.activities.NewLoginActivity;

/**
 * Screens the gesture lock leaves out of its count: the lock screen itself and the login screens,
 * which come before any account is open.
 */
public class GestureLockFilter {
    public static boolean doFilter(Activity activity) {
        return activity instanceof GestureLockLoginActivity_
                || activity instanceof LoginActivity
                || activity instanceof NewLoginActivity;
    }
}
