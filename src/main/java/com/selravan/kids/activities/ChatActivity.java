/*
 * Hosts the chat screen, leaving layout and behaviour to ChatViewController and linking it to the
 * network and the content provider. When the controller's onCreate returns true, a single
 * ContentObserver on mHandler is registered for ten provider URIs and passes every change to
 * onNewMsg. Two message paths reach the controller: the overridden handleMessage for monitor
 * results, and StaticHandler for voice updates, volume polling and a one-second countdown.
 * onResume asks CmdIntentService to fetch; onDestroy unregisters the observer, tears down the
 * controller and posts StringMessage "6" and "20".
 */
package com.selravan.kids.activities;

import android.Manifest;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.bean.CustomData;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.CmdIntentService;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.chat.ChatViewController;
import com.selravan.kids.network.SocketRequest;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class ChatActivity extends BaseActivity {
    /**
     * Values of what for StaticHandler; for both, msg.obj must be a ChatMsg.
     */
    public static final int GET_VOICE = 2;
    public static final int SEND_VOICE = 1;
    /**
     * Holds the activity through a WeakReference, so queued or delayed messages do not keep it
     * alive; messages that arrive after it has been collected are skipped.
     */
    private StaticHandler mHandler = new StaticHandler(new WeakReference<>(this));
    private ContentObserver observer;
    private ChatViewController viewController;
    private NetworkModel networkModel;

    /**
     * Codes 1, 2, 3 and 100 map to monitor results; these codes are handled apart from
     * StaticHandler's own, and only code 1 passes the message on.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                viewController.monitorOk(msg);
                break;
            case 2:
                viewController.monitorError();
                break;
            case 3:
                viewController.monitorPowerOff();
                break;
            case 100:
                viewController.monitorErrorCode();
                break;
        }
    }

    /**
     * The controller is built before the observer because the observer's callback uses it; passing
     * mHandler to the observer makes onChange run on that handler's thread. With
     * notifyForDescendants false, only the exact URIs trigger it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewController = new ChatViewController(this, mHandler);
        networkModel = new NetworkModel();
        if (viewController.onCreate()) {
            observer = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    viewController.onNewMsg();
                }
            };
            getContentResolver().registerContentObserver(MyContentProvider.CHAT_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.AUTHPASS_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.AUTHPHONE_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.ISCHAGER_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.ISLOWBAT_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.KICKUSER_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.OWNERCHANGE_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.PUSHFENCING_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.SOSMSG_URI, false, observer);
            getContentResolver().registerContentObserver(MyContentProvider.DETACH_NOTICE_URI, false, observer);
        }
        // The permission request runs even when the controller's onCreate returned false.
        checkPermission();
    }

    /**
     * Below Android M permissions are granted at install, so the request is skipped; the result of
     * the request is not used.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        RxPermissions.getInstance(this).request(Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the fetch on every resume, not only the first.
        Intent it = new Intent(this, CmdIntentService.class);
        it.setAction(CmdIntentService.ACTION_FETCH);
        startService(it);
    }

    @Override
    protected void onDestroy() {
        // The observer is null when the controller's onCreate returned false, because it was never
        // registered.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        viewController.onDestroy();
        EventBus.getDefault().post(new StringMessage("6"));
        EventBus.getDefault().post(new StringMessage("20"));
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }

    /**
     * Sends a socket request through this activity's networkModel, so it is stopped together with
     * the screen in onStop.
     */
    public void send(SocketRequest request) {
        networkModel.loadDataFromServer(request);
    }

    public void anthPhone(CustomData data, int ispass) {
        viewController.anthPhone(data, ispass);
    }

    /**
     * Static so it holds no implicit reference to the activity; it reaches it only through the
     * weak reference.
     */
    static class StaticHandler extends Handler {
        private WeakReference<ChatActivity> ref;

        public StaticHandler(WeakReference<ChatActivity> ref) {
            this.ref = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            ChatActivity activity = ref.get();
            if (activity != null) {
                switch (msg.what) {
                    case SEND_VOICE:
                        ChatMsg chatMsg = (ChatMsg) msg.obj;
                        activity.viewController.updateMsg(chatMsg);
                        break;
                    case GET_VOICE:
                        chatMsg = (ChatMsg) msg.obj;
                        activity.viewController.updateMsg2(chatMsg);
                        break;
                    // Reposts itself every 200 ms, so volume updates continue as long as a 101
                    // message stays queued.
                    case 101:
                        activity.viewController.updateVolume();
                        sendEmptyMessageDelayed(101, 200);
                        break;
                    case 102:
                        // countdown: show the remaining seconds and schedule the next tick
                        int time = (int) msg.obj;
                        // Example: obj 3 shows 3, then 2 and 1 at one-second steps, then shows 0
                        // and stops; a negative value does nothing. msg.obj must be an Integer or
                        // the cast fails.
                        if (time > 0) {
                            activity.viewController.updateDisplay(time);
                            Message msg1 = Message.obtain();
                            msg1.what = 102;
                            // Pre-decrement so the next tick carries one second less.
                            msg1.obj = --time;
                            sendMessageDelayed(msg1, 1000L);
                        } else if (time == 0) {
                            activity.viewController.updateDisplay(0);
                        }
                        break;
                }
            }
        }
    }
}
