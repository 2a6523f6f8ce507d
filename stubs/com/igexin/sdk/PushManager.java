// Stand-in for the getui push SDK's PushManager (the push service itself is not here).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the app's push service and intent-service classes; initialize starts the push service
 * when one is given.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushServiceClass;
    private Class<?> intentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushService) {
        pushServiceClass = pushService;
        if (pushService != null) {
            context.startService(new Intent(context, pushService));
        }
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        intentServiceClass = intentService;
    }
}
