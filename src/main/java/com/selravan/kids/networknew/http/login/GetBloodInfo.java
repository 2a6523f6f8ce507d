/*
 * Runs one remote blood measurement as an RxJava Observable over a string socket. measure checks
 * the network, serializes the request and a heartbeat payload with the client's Gson, and wraps
 * them in RemoteBloodMeasure. Its subscribe connects, sends the request and reads JSON replies
 * until a final state, a null read or an exception. A one-second timer counts a shared timeout
 * down and disconnects once it falls below zero, while progress replies extend it. Dispose and
 * terminate hooks stop the timer, and ThreadTransformer chooses the threads.
 */
package com.selravan.kids.networknew.http.login;

import com.android.volley.socket.SocketAddressSwitcher;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.request.HeartParams;
import com.selravan.kids.networknew.MyConstants;
import com.selravan.kids.networknew.NetworkClient;
import com.selravan.kids.networknew.NetworkException;
import com.selravan.kids.networknew.codec.CoderFactory;
import com.selravan.kids.networknew.http.request.GetBloodInfoParams;
import com.selravan.kids.networknew.http.response.BloodResult;
import com.selravan.kids.networknew.socket.SecureStringSocketEngine;
import com.selravan.kids.util.IOUtil;
import com.selravan.kids.util.ThreadTransformer;
import com.selravan.kids.video.Logger;
import com.google.gson.Gson;

import common.utils.NetUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class GetBloodInfo {

    public Observable<BloodResult.Data> measure(final String userkey, final String userid, final String terminalid, final String flag) {
        // With no network the Observable fails at once with NetworkException and no socket is
        // opened.
        if (!NetUtil.checkNet(MyApplication.getInstance())) {
            return Observable.error(new NetworkException());
        }
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        String json = networkClient.getGson().toJson(new GetBloodInfoParams(userkey, userid, terminalid,flag));

        //心跳
        String heartJson = networkClient.getGson().toJson(new HeartParams(userkey, userid));

        // Kept as a final local so the hooks below can reach the timer that subscribe creates.
        final RemoteBloodMeasure request = new RemoteBloodMeasure(json, heartJson);
        return Observable.create(request)
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (request.timer != null) {
                            request.timer.dispose();
                            request.timer = null;
                        }
                    }
                }).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (request.timer != null) {
                            request.timer.dispose();
                            request.timer = null;
                        }
                    }
                })
                .compose(new ThreadTransformer<BloodResult.Data>());
    }

    /**
     * Performs the socket exchange for one subscription; its timeout and timer belong to that
     * subscription.
     */
    static class RemoteBloodMeasure implements ObservableOnSubscribe<BloodResult.Data> {
        private final String json;
        private final String heart;
        /**
         * Seconds left before the timer disconnects. Both the timer thread and the read loop
         * change it under the instance lock.
         */
        private volatile long timeout = 10;
        /**
         * Package-visible so that measure's hooks can dispose it. It is created only after a
         * successful connect.
         */
        Disposable timer;


        public RemoteBloodMeasure(String json, String heart) {
            this.json = json;
            this.heart = heart;
        }

        @Override
        public void subscribe(ObservableEmitter<BloodResult.Data> e) throws Exception {
            final CoderFactory coderFactory = MyApplication.getInstance().getNetworkClient().getCoderFactory();

            final SecureStringSocketEngine engine = new SecureStringSocketEngine("measure.example", new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir() + "/server_config").port(MyConstants.PORT_STRING), coderFactory, true);
            // A failed connect ends the stream with NetworkException instead of the IOException,
            // unless the subscriber has already left.
            try {
                engine.connect();
            } catch (IOException e1) {
                engine.disconnect();
                if (!e.isDisposed()) {
                    e.onError(new NetworkException());
                }
                return;
            }

            // 每秒倒计时，超时后断开连接
            timer = Observable.interval(1, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) throws Exception {
                            boolean expired;
                            synchronized (RemoteBloodMeasure.this) {
                                // Example: starting at 10, the eleventh tick reaches -1, so about
                                // 11 seconds pass without progress replies before disconnecting.
                                expired = --timeout < 0;
                            }
                            if (expired) {
                                Logger.i("连接超时");
                                // The timer keeps ticking after this and disconnects again on each
                                // later tick until it is disposed.
                                engine.disconnect();
                            }
                        }
                    });

            try {
            IOUtil.write(engine, json);
            Gson gson = MyApplication.getInstance().getNetworkClient().getGson();
            String result;
            // A null read ends the loop and falls through to the NetworkException below.
            while ((result = IOUtil.read(engine)) != null) {
                // Checked once per reply, so a disposed subscriber stops the loop only when the
                // next reply arrives.
                if (e.isDisposed()) {
                    engine.disconnect();
                    return;
                }
                BloodResult bloodResult = gson.fromJson(result, BloodResult.class);
                // Code 100 adds 100 seconds and keeps reading. Codes other than 0 and 100 are
                // skipped.
                if (bloodResult.code == 100) {
                    synchronized (this) {
                        timeout += 100;
                    }
                    continue;
                } else if (bloodResult.code == 0) {
                    // State 0 delivers the result, and state 2 delivers it flagged as powered off;
                    // both end the stream. State 13 adds 90 seconds, and any other state is
                    // skipped.
                    switch (bloodResult.result.state) {
                        case 0:
                            engine.disconnect();
                            if (!e.isDisposed()) {
                                e.onNext(bloodResult.result);
                                e.onComplete();
                            }
                            return;
                        case 13:
                            synchronized (this) {
                                timeout += 90;
                            }
                            break;
                        case 2:
                            engine.disconnect();
                            bloodResult.result.isPowerOff = true;
                            if (!e.isDisposed()) {
                                e.onNext(bloodResult.result);
                                e.onComplete();
                            }
                            return;
                        default:
                            break;
                    }
                }
            }
            } catch (Exception ex) {
                engine.disconnect();
                throw ex;
            }

            // Reached when a read returns null before a final state, which is reported as
            // NetworkException.
            engine.disconnect();
            if (!e.isDisposed()) {
                e.onError(new NetworkException());
            }
        }
    }
}
