/*
 * Supplies EventBus with precomputed subscriber data for three base page classes, so EventBus
 * reads their subscriber methods from this table. EventBusManager installs it into the default
 * bus. Each entry names an onMainEventBus method that takes a MainThread and runs on the main
 * thread.
 */
package cn.brinobex.product.eventBus;

import cn.brinobex.product.base.ProductBaseActivity;
import cn.brinobex.product.base.ProductBaseFragment;
import cn.brinobex.product.base.ProductBaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * 基础页面 onMainEventBus 订阅方法的 EventBus 索引
 */

public class MainThreadEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<>();

        // The true argument lets EventBus go on to the superclasses of the listed class when it
        // collects subscriber methods.
        putIndex(new SimpleSubscriberInfo(ProductBaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo( "onMainEventBus", MainThread.class, ThreadMode.MAIN ),
        }));

        putIndex(new SimpleSubscriberInfo(ProductBaseFragmentActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo( "onMainEventBus", MainThread.class, ThreadMode.MAIN ),
        }));

        putIndex(new SimpleSubscriberInfo(ProductBaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo( "onMainEventBus", MainThread.class, ThreadMode.MAIN ),
        }));
    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Lookup is by exact class, so a class with no entry gets null. A subclass of one of the
        // three pages is therefore not found under its own class.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
