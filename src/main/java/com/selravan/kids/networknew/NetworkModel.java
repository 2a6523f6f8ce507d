/*
 * Runs socket requests for one owner and hands the results to a listener. It uses the
 * application's shared `NetworkClient`, and every subscription is added to one
 * `CompositeDisposable` so that `onStop` can cancel them together.
 */
package com.selravan.kids.networknew;

import com.selravan.kids.component.MyApplication;
import com.selravan.kids.util.ThreadTransformer2;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class NetworkModel
{
    private final NetworkClient networkClient;
    private final CompositeDisposable compositeDisposable;

    public NetworkModel()
    {
        networkClient = MyApplication.getInstance().getNetworkClient();
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * After `dispose`, the composite also disposes any subscription added later, so this model
     * should not start new requests after `onStop`. Late results are then dropped because
     * `socketRequest` checks `isDisposed`.
     */
    public void onStop()
    {
        compositeDisposable.dispose();
    }

    public interface NetworkListener<T>
    {
        void onSuccess(T data);

        void onError(Throwable e);
    }

    /**
     * Bundles request parameters, the listener and the class the JSON reply is mapped to. Its
     * fields are package-private and are read by `loadDataFromServer`.
     */
    public static class SocketRequest<T>
    {
        Object params;
        NetworkListener<T> listener;
        Class<T> clazz;

        public SocketRequest(Object params, NetworkListener<T> listener,
                             Class<T> clazz)
        {
            this.params = params;
            this.listener = listener;
            this.clazz = clazz;
        }
    }

    public <T> void loadDataFromServer(final SocketRequest<T> request)
    {
        // `socketRequest` performs blocking I/O on the subscribing thread, so the thread switch
        // applied here decides where that I/O runs.
        networkClient.socketRequest(request.clazz, request.params)
                     .compose(new ThreadTransformer2<T>())//线程切换
                     .subscribe(new Observer<T>()
                     {
                         @Override
                         public void onSubscribe(Disposable d)
                         {
                             compositeDisposable.add(d);
                         }

                         @Override
                         public void onNext(T result)
                         {
                             // Called at most once, always with a non-null reply.
                             request.listener.onSuccess(result);
                         }

                         @Override
                         public void onError(Throwable e)
                         {
                             // Receives a `NetworkException` when the request produced no reply,
                             // or any other error raised along the chain.
                             request.listener.onError(e);
                         }

                         @Override
                         public void onComplete()
                         {

                         }
                     });
    }
}
