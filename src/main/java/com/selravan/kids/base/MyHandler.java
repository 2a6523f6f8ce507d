package com.selravan.kids.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that hands its messages to the activity's handleMessage. It holds the
 * activity weakly; messages arriving after the activity is gone are dropped.
 */
public class MyHandler extends Handler {
    private final WeakReference<BaseActivity> activity;

    public MyHandler(BaseActivity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        BaseActivity baseActivity = activity.get();
        if (baseActivity != null) {
            baseActivity.handleMessage(msg);
        }
    }
}
