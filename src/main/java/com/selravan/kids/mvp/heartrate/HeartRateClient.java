/*
 * Runs a live heart-rate query over a raw socket and exposes it as an RxJava Observable. The
 * constructor turns the credentials into two JSON payloads once, and each subscription to
 * queryHeartRate opens a new socket, sends the activation payload, then reads replies in a loop on
 * the subscribing thread. A one-second ticker counts the shared timeout down and resends the heart
 * payload every ten ticks. The ticker, the read loop and the unsubscribe hook all use the one
 * socket field, and closing it from any of them makes receiveData return null, which ends the
 * loop.
 */
package com.selravan.kids.mvp.heartrate;

import android.accounts.NetworkErrorException;

import com.android.volley.socket.DnsUtil;
import com.android.volley.socket.ServerAddress;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketStack;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.request.HeartParams;
import com.selravan.kids.network.socket.request.HeartRateActiveParams;
import com.selravan.kids.network.socket.response.HeartRateActiveResult;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;
import com.google.gson.Gson;

import common.utils.GsonFactory;
import common.utils.MyLogger;
import common.utils.NetUtil;
import common.utils.ThreadTransformer;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

/**
 * 支持rxjava的socket.
 * 包括连接，发送数据，接收数据，关闭连接。
 */

public class HeartRateClient {
    /**
     * Set by initSocket and cleared by closeSocket; while it is null, sendParams and receiveData
     * do nothing.
     */
    private Socket socket;
    private final Gson gson = GsonFactory.newInstance();
    /**
     * Activation payload, sent once right after connecting; heart below is the payload the ticker
     * resends.
     */
    private String json;
    private String heart;

    public HeartRateClient(String userKey, String userId, String terminalId) {
        HeartRateActiveParams params = new HeartRateActiveParams(userKey, userId, terminalId);
        json = gson.toJson(params);

        HeartParams heartParams=new HeartParams(userKey,userId);
        heart=gson.toJson(heartParams);
    }

    public Observable<HeartRateQueryResult.Result> queryHeartRate() {
        // The network check runs when queryHeartRate is called, not on subscribe, so a missing
        // network gives an Observable that only errors.
        if (!NetUtil.checkNet(MyApplication.getInstance())) {
            return Observable.error(new NetworkErrorException("没有可用网络连接"));
        }
        return Observable.create(new Observable.OnSubscribe<HeartRateQueryResult.Result>() {
            //最多10秒，超过10秒，返回超时错误
            private volatile long timeout = 10;

            // The ticker and the reading loop both change timeout, so each change is one step.
            private synchronized long addTimeout(long seconds) {
                // A negative argument counts down: the ticker passes -1, and a "measuring" reply
                // passes 90.
                return timeout += seconds;
            }

            @Override
            public void call(Subscriber<? super HeartRateQueryResult.Result> subscriber) {
                if (!initSocket()) {
                    subscriber.onError(new NetworkErrorException("创建socket失败"));
                    return;
                }
                sendParams(json);
                // Unsubscribing closes the socket, which also ends the receive loop below.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        closeSocket();
                    }
                }));
                // interval emits 0, 1, 2, ... with the first value after one second. Starting from
                // 10, tick 0 leaves 9, tick 9 leaves 0 and tick 10 leaves -1, so with no extension
                // the socket is closed after about 11 seconds.
                subscriber.add(Observable.interval(1, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        //超时
                        if (addTimeout(-1) < 0) {
                            closeSocket();
                            return;
                        }
                        // Tick 0 is included, so the heart payload first goes out about one second
                        // after connecting and then every ten seconds. On an expiring tick the
                        // early return skips it.
                        if (aLong % 10 == 0) {
                            sendParams(heart);
                        }
                    }
                }));
                try {
                while (true) {
                    String result = receiveData();
                    // receiveData yields null when the socket was closed (by the ticker, by
                    // unsubscribe or by the peer) or a read failed. The code after the loop
                    // decides which error to report.
                    if (result == null) {

                        break;
                    }
                    HeartRateActiveResult activeResult = gson.fromJson(result, HeartRateActiveResult.class);
                    // Replies with a nonzero code, and states other than 0 to 3, are ignored and
                    // the loop keeps reading.
                    if (activeResult.code == 0) {
                        //state 0:开启状态，1：活跃模式中，2：测量中，3：失败
                        switch (activeResult.result.state) {
                            case 2: //持续测试中
                                // Each "measuring" reply pushes the deadline out, for example a
                                // timeout of 4 becomes 94, so a long measurement does not trip the
                                // ticker.
                                addTimeout(90);
                                break;
                            case 0:
                            case 1:
                                closeSocket();
                                subscriber.onNext(activeResult.result.content);
                                subscriber.onCompleted();
                                return;
                            case 3: //失败
                                closeSocket();
                                // A failed measurement completes with a null item rather than an
                                // error, so onNext receivers must accept null.
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                                return;
                        }
                    }
                }
                } catch (RuntimeException ex) {
                    // A reply that cannot be read ends the query with the socket closed.
                    closeSocket();
                    throw ex;
                }
                //超时
                if (timeout < 0) {
                    subscriber.onError(new NetworkErrorException("超时"));
                } else {
                    closeSocket();
                    subscriber.onError(new NetworkErrorException("连接中断"));
                }
            }
        }).compose(new ThreadTransformer<HeartRateQueryResult.Result>());

    }

    /**
     * Reads the server address from the server_config file in the app's files directory and
     * resolves the host with DnsUtil. Any failure, including the connect, is printed and reported
     * as false.
     */
    private boolean initSocket() {
        try {
            ServerAddress address = new SocketAddressSwitcher(
                    MyApplication.getInstance().getFilesDir() + "/server_config").getServerAddress();
            socket = new Socket(DnsUtil.getAddress(address.ip), address.port);
            socket.setKeepAlive(true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Safe to call repeatedly. The finally block nulls the field even if close throws, so later
     * sends and reads become no-ops.
     */
    private void closeSocket() {
        if (socket != null) {
            try {
                if (!socket.isClosed()) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    }

    /**
     * Every exception is caught, including the one thrown when another thread closes the socket
     * mid-read, and leaves the result null.
     */
    private String receiveData() {
        String result = null;
        if (socket != null) {
            try {
                byte[] bytes = SocketStack.receive(socket);
                result = new String(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyLogger.jLog().i(result);
        }
        return result;
    }

    private void sendParams(String data) {
        MyLogger.jLog().i(data);
        if (socket != null) {
            try {
                // Send failures are only printed. The caller learns of a dead socket only through
                // the next failed read.
                SocketStack.send(socket, data.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
