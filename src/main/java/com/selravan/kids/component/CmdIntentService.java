package com.selravan.kids.component;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.android.volley.socket.SocketClient;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.chat.ChatUtil;
import com.selravan.kids.network.Parser;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.UserReadParams;
import com.selravan.kids.network.socket.response.UserReadResult;

import org.greenrobot.eventbus.EventBus;

import common.utils.NetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Action "200": asks the server for the messages the user's watches sent (UserReadParams) and
 * stores each one not yet stored as an unread chat row from the watch to the user: content is the
 * message id, status 0 (file not fetched yet). When rows were added it posts StringMessage "6",
 * so the main screens count them. Then it fetches the files of the rows at status 0.
 */
public class CmdIntentService extends IntentService {
    public static final String ACTION_FETCH = "200";
    /** longer than the file transfer's own 15 s timeout */
    private static final long FETCH_TIMEOUT_SECONDS = 30;

    public CmdIntentService() {
        super("CmdIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_FETCH.equals(intent.getAction())) {
            fetchMessages();
            fetchFiles();
        }
    }

    /**
     * Fetches on the file port, one after the other, the files of the user's received rows still
     * at status 0: each row then holds the file's path (status 2) or failed (status 1). The chat
     * screen hears of it through CHAT_URI.
     */
    private void fetchFiles() {
        String userid = new AppDefault().getUserid();
        if (userid == null || !NetUtil.checkNet(this)) return;
        List<ChatMsg> msgs = new ArrayList<>();
        Cursor cursor = MySqlitOpenHelper.getInstance(this).getReadableDatabase().query("chat",
                new String[]{"_id", "fromid", "toid", "content", "duration", "type"}, "toid = ? and status = 0",
                new String[]{userid}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                ChatMsg msg = new ChatMsg();
                msg._id = cursor.getString(0);
                msg.from = cursor.getString(1);
                msg.to = cursor.getString(2);
                msg.content = cursor.getString(3);
                msg.duration = cursor.getInt(4);
                msg.type = cursor.getInt(5);
                msg.isReceived = true;
                msgs.add(msg);
            }
        } finally {
            cursor.close();
        }
        if (msgs.isEmpty()) return;
        HandlerThread thread = new HandlerThread("CmdIntentService");
        thread.start();
        try {
            for (ChatMsg msg : msgs) {
                final CountDownLatch done = new CountDownLatch(1);
                ChatUtil.getVoice(this, msg, new Handler(thread.getLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        ChatUtil.updateMsg2((ChatMsg) message.obj, CmdIntentService.this);
                        done.countDown();
                    }
                });
                done.await(FETCH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            thread.quit();
        }
        getContentResolver().notifyChange(MyContentProvider.CHAT_URI, null);
    }

    private void fetchMessages() {
        AppDefault appDefault = new AppDefault();
        String userkey = appDefault.getUserkey();
        String userid = appDefault.getUserid();
        if (userkey == null || userid == null || !NetUtil.checkNet(this)) return;
        UserReadResult result;
        try {
            NetworkResponse response = SocketClient.initSocketNetwork(this)
                    .performRequest(new SocketRequest<UserReadResult>(new UserReadParams(userkey, userid), null));
            result = Parser.parse(response, UserReadResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (result == null || result.code != 0 || result.result == null) return;
        int added = 0;
        for (UserReadResult.Msg msg : result.result) {
            if (msg.terminalid == null || msg.msgid == null || isStored(msg.terminalid, userid, msg.msgid)) continue;
            ContentValues values = new ContentValues();
            values.put("fromid", msg.terminalid);
            values.put("toid", userid);
            values.put("time", formatTime(msg.time));
            values.put("content", msg.msgid);
            values.put("status", 0);
            values.put("isread", 0);
            values.put("duration", msg.duration);
            values.put("type", msg.type);
            getContentResolver().insert(MyContentProvider.CHAT_URI, values);
            added++;
        }
        if (added > 0) EventBus.getDefault().post(new StringMessage("6"));
    }

    private boolean isStored(String from, String to, String msgid) {
        Cursor cursor = MySqlitOpenHelper.getInstance(this).getReadableDatabase().query("chat", new String[]{"_id"},
                "fromid = ? and toid = ? and content = ?", new String[]{from, to, msgid}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * yyyyMMddHHmmss to the chat table's "yyyy-MM-dd HH:mm:ss"; anything else is kept as it is.
     */
    private static String formatTime(String time) {
        if (time == null) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
