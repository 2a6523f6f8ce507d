/*
 * Wraps a blocking socket request for a watch's fence list in an RxJava Observable. Each
 * subscription sends a new request on the io scheduler and delivers the parsed reply on the
 * Android main thread.
 */
package com.selravan.kids.mvp.fencing;

import android.content.Context;

import com.android.volley.socket.SocketClient;
import com.selravan.kids.network.Parser;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.FencingListParams;
import com.selravan.kids.network.socket.response.FencingListResult;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A watch's fences, for drawing on the map.
 */
public class FencingModel {

    public FencingModel() {
    }

    /**
     * Emits the server's answer once, on the main thread; a failed request emits nothing.
     */
    public Observable<FencingListResult> getFencings(final String userkey, final String terminalid, final Context context) {
        // Only the application context is captured, so the Observable holds no reference to the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        return Observable.create(new Observable.OnSubscribe<FencingListResult>() {
            @Override
            public void call(Subscriber<? super FencingListResult> subscriber) {
                FencingListResult result = null;
                // A failure in the request or in parsing is only logged and leaves result null.
                try {
                    result = Parser.parse(SocketClient.initSocketNetwork(appContext)
                            .performRequest(new SocketRequest<FencingListResult>(new FencingListParams(userkey, terminalid), null)), FencingListResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // onCompleted runs even when nothing was emitted, so subscribers always see the
                // stream end.
                if (result != null && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
