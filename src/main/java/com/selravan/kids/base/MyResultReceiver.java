package com.selravan.kids.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;

/**
 * Carries a service's result back to the activity's onReceiveResult, on the given Handler's
 * thread. Results arriving after the activity is gone are dropped.
 */
public class MyResultReceiver extends ResultReceiver {
    private final WeakReference<BaseActivity> activity;

    public MyResultReceiver(Handler handler, BaseActivity activity) {
        super(handler);
        this.activity = new WeakReference<>(activity);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        BaseActivity baseActivity = activity.get();
        if (baseActivity != null) {
            baseActivity.onReceiveResult(resultCode, resultData);
        }
    }
}
