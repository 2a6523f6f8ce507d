/*
 * Schedules the beats with an RxJava interval on the io scheduler, so each request runs off the
 * main thread. The single subscription field records whether beating is already on, and onDestroy
 * cancels it. Each beat reads the stored account again, so after a logout clears userkey or userid
 * the beats are skipped while the timer keeps ticking.
 */
package com.selravan.kids.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.socket.SocketClient;
import com.selravan.kids.base.GeTuiIntentService;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.HeartParams;

import common.utils.NetUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Keep-alive of the logged-in user: after action "start" it sends HeartParams every 60 s (first
 * at once) until the service is stopped. The pushes an answer carries go to GeTuiIntentService.
 */
public class HeartService extends Service {
    public static final String ACTION_START = "start";
    private static final long PERIOD_SECONDS = 60;

    private Subscription subscription;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start intents that arrive while beating is on are ignored, so only one interval runs at
        // a time.
        if (intent != null && ACTION_START.equals(intent.getAction()) && subscription == null) {
            subscription = Observable.interval(0, PERIOD_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long tick) {
                            beat();
                        }
                    });
        }
        // Not sticky: if the process is killed the service is not restarted, and a new start
        // intent is needed.
        return START_NOT_STICKY;
    }

    private void beat() {
        AppDefault appDefault = new AppDefault();
        String userkey = appDefault.getUserkey();
        String userid = appDefault.getUserid();
        if (userkey == null || userid == null || !NetUtil.checkNet(this)) return;
        try {
            // The reply's raw bytes are handed on unchanged. A failed request is only logged, and
            // the next tick tries again because the exception never reaches the interval.
            GeTuiIntentService.deliver(this, SocketClient.initSocketNetwork(this).performRequest(new SocketRequest<>(new HeartParams(userkey, userid), null)).data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (subscription != null) subscription.unsubscribe();
        subscription = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
