/*
 * Applied with compose, it runs the upstream work on NetworkClient.scheduler and delivers every
 * item, error and completion on the Android main thread, where views may be touched.
 */
package com.selravan.kids.util;

import com.selravan.kids.networknew.NetworkClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Work on NetworkClient's network threads, results on the main thread (RxJava 2).
 */
public class ThreadTransformer2<T> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.subscribeOn(NetworkClient.scheduler).observeOn(AndroidSchedulers.mainThread());
    }
}
