/*
 * Opens a socket to the configured server, sends a video-call request as JSON, and waits for the
 * watch's answer, which it delivers through an RxJava Observable. callUp connects and sends the
 * request, then starts a one-second ticker that lowers a shared time budget, resends the heartbeat
 * every ten ticks and closes the socket once the budget drops below zero. The read loop blocks on
 * that socket: heartbeat replies add 30 seconds, and a final state ends the call. The socket field
 * is shared by the ticker, the loop and unsubscription, and closeSocket sets it to null, after
 * which receiveData returns null and the loop stops.
 */
package com.selravan.kids.video;

import android.accounts.NetworkErrorException;

import com.android.volley.socket.DnsUtil;
import com.android.volley.socket.ServerAddress;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketStack;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.network.socket.request.HeartParams;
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

public class CallUpWatchClient {
    private final Gson gson;
    private String json;
    private String heart;
    private Socket socket;

    /**
     * The call request and the heartbeat are turned into JSON once here and reused for every send,
     * and the heartbeat carries only userKey and userId.
     */
    public CallUpWatchClient(String userKey, String userId, String terminalId) {
        gson = GsonFactory.newInstance();

        VideoCallParams videoCallParams = new VideoCallParams(userKey, userId, terminalId);
        json = gson.toJson(videoCallParams);
        heart = gson.toJson(new HeartParams(userKey, userId));
    }

    public Observable<HeartRateActiveResult2.Result> callUp() {
        // Without a network connection the caller gets an error Observable and no socket is
        // opened.
        if (!NetUtil.checkNet(MyApplication.getInstance())) {
            return Observable.error(new NetworkErrorException("没有可用网络连接"));
        }
        return Observable.create(new Observable.OnSubscribe<HeartRateActiveResult2.Result>() {
            // Seconds left before the call gives up, starting at 20.
            private volatile long timeout = 20;

            // The ticker and the reading loop both change timeout, so each change is one step.
            private synchronized long addTimeout(long seconds) {
                return timeout += seconds;
            }

            @Override
            public void call(Subscriber<? super HeartRateActiveResult2.Result> subscriber) {
                if (!initSocket()) {
                    subscriber.onError(new NetworkErrorException("创建socket失败"));
                    return;
                }
                // The request goes out before the countdown ticker starts.
                sendParams(json);
                // Unsubscribing closes the socket, which also ends the receive loop below.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        closeSocket();
                    }
                }));
                // With no heartbeat reply the budget goes from 19 at tick 0 to 0 at tick 19 and -1
                // at tick 20, which closes the socket. Heartbeats go out at ticks 10, 20, 30 and
                // so on, as long as the budget is not negative.
                subscriber.add(Observable.interval(1, TimeUnit.SECONDS)
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                if (addTimeout(-1) < 0) {
                                    closeSocket();
                                } else if (aLong != 0 && aLong % 10 == 0) {
                                    sendParams(heart);
                                }
                            }
                        }));

                try {
                while (true) {
                    String s = receiveData();
                    if (s == null) {
                        break;
                    }
                    Logger.i(s);
                    HeartRateActiveResult2 reply = gson.fromJson(s, HeartRateActiveResult2.class);
                    // Code 100 is the reply to a heartbeat, so a reply at tick 10 lifts the budget
                    // from about 9 to 39.
                    if (reply.code == 100) {
                        addTimeout(30);   //心跳回来 超时时间加长
                    } else if (reply.result.state == -1 || reply.result.iflogin == -1) {
                        continue;
                    } else {
                        // States 0 and 2 pass the result on and then unsubscribe, which also stops
                        // the ticker. Any other state completes without a value.
                        switch (reply.result.state) {
                            case 0:
                                closeSocket();
                                subscriber.onNext(reply.result);
                                subscriber.unsubscribe();
                                return;
                            case 2:
                                closeSocket();
                                subscriber.onNext(reply.result);
                                subscriber.unsubscribe();
                                return;
                            default:
                                closeSocket();
                                subscriber.onCompleted();
                                return;
                        }
                    }
                }
                } catch (RuntimeException ex) {
                    // A reply that cannot be read ends the call with the socket closed.
                    closeSocket();
                    throw ex;
                }

                // The loop ended because the time budget ran out or the connection dropped.
                if (timeout < 0) {
                    // A negative budget means the ticker closed the socket. Otherwise a read
                    // returned null while time was still left.
                    closeSocket();
                    subscriber.onError(null);    //终端不应答
                } else {
                    closeSocket();
                    subscriber.onError(new NetworkErrorException("连接中断"));
                }
            }
        }).compose(new ThreadTransformer<HeartRateActiveResult2.Result>());
    }

    /**
     * The server address comes from the "server_config" file in the app's files directory, and the
     * host is resolved through DnsUtil. Any exception gives false, which makes callUp report an
     * error.
     */
    private boolean initSocket() {

        try {
            SocketAddressSwitcher addressSwitcher = new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir() + "/server_config");
            ServerAddress config = addressSwitcher.getServerAddress();
            socket = new Socket(DnsUtil.getAddress(config.ip), config.port);
            socket.setKeepAlive(true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Can run more than once, because after the first call the field is null. The finally sets the
     * field to null even when close throws.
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
     * Returns null when the socket is already null or receive throws. The bytes are decoded with
     * the platform's default charset.
     */
    private String receiveData() {
        String receive = null;
        if (socket != null) {
            try {
                byte[] result = SocketStack.receive(socket);

                receive = new String(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyLogger.jLog().i(receive);
        }
        return receive;
    }

    /**
     * Nothing is sent once the socket is null, and an IOException is only printed, so a failed
     * heartbeat does not end the call.
     */
    private void sendParams(String json) {
        MyLogger.jLog().i(json);
        if (socket != null) {
            try {
                SocketStack.send(socket, json.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
