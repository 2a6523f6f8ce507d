/*
 * Base Service that stays registered with EventBusManager from onCreate until onDestroy, receives
 * MainThread events on the main thread, and supports tags through the manager. It refuses binding,
 * so it is meant only to be started.
 */
package cn.brinobex.product.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.brinobex.product.eventBus.EventBusManager;
import cn.brinobex.product.eventBus.EventBusUtil;
import cn.brinobex.product.eventBus.MainThread;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 零壹Server基类
 */
public class ProductBaseServer extends Service implements Product {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered after super.onCreate and unregistered after super.onDestroy below.
        EventBusManager.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().unregister(this);
    }

    /**
     * 进入主线程
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMainEventBus(MainThread mainThread) {
        // Each event goes to EventBusUtil.disEventBus with this service as both context and
        // receiver.
        EventBusUtil.disEventBus(this, this, mainThread);
    }

    /**
     * 通过tag绑定
     */
    @Override
    public final boolean addTag(String tag) {
        return EventBusManager.getInstance().addTag(this, tag);
    }

    @Override
    public final boolean removeTag(String tag) {
        return EventBusManager.getInstance().removeTag(this, tag);
    }

    @Override
    public final void cleanTag() {
        EventBusManager.getInstance().cleanTag(this);
    }

    @Override
    public void onEventBus(MainThread mainThread) {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
