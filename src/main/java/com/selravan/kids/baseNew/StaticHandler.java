/*
 * Handler on the main looper that forwards messages to an IHandler held only weakly. Messages that
 * arrive after that target is collected are dropped.
 */
package com.selravan.kids.baseNew;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 静态Handler
 */

public class StaticHandler extends Handler{
    private WeakReference<IHandler> weakReference;

    public StaticHandler(IHandler handler){
        super(Looper.getMainLooper());
        this.weakReference=new WeakReference<IHandler>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = weakReference.get();
        if(handler != null)
            handler.handleMessage(msg);
    }
}
