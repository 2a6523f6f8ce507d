package com.selravan.kids.base;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.selravan.kids.R;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.CmdIntentService;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.network.socket.response.TerminallistResult;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The service registered with PushManager.registerPushIntentService to receive push messages.
 * <p>
 * A push is the JSON text of extra "payload": {"type", "terminalid", "imei", "time"
 * ("yyyy-MM-dd HH:mm:ss"), "userid" (default: the logged-in user), "name" (the watch's name),
 * and per type:}
 * <ul>
 * <li>"chat" (the watch sent a voice or photo): CmdIntentService stores and fetches it;</li>
 * <li>"addterminal", "delterminal" (a watch was added to or removed from the account): code 1, then 3
 * or 4 while watches are shown;</li>
 * <li>"ownerchange" (the user was made admin): ownerchange row, code 7;</li>
 * <li>"kickuser" (the admin removed the user from the watch): kickuser row, code 8;</li>
 * <li>"authpass" (the admin's answer to the user's follow request): ispass (1 yes, 0 no); authpass
 * row, code 12 or 13 with the imei;</li>
 * <li>"authphone" (a phone asks to follow the watch): phone, logid; authphone row, code 14;</li>
 * <li>"authphoneresult" (a follow request was answered elsewhere): logid, isauth (1 allowed, 2
 * refused, 3 followed); the authphone row follows, code 15;</li>
 * <li>"ischager": ischager; "islowbat": islowbat; "sosmsg": pushdesc, origilat, origilng;
 * "detachnotice": isdetached, origilat, origilng; "pushfencing": notice (1 arrived, else left),
 * fencingid, fencingname, pushdesc, origilat, origilng, then code 17. origilat and origilng are
 * degrees and are stored in millionths of a degree.</li>
 * </ul>
 * Every push that stores a row for the user also posts code 5 (recount the unread badges) and,
 * but for "authphoneresult", a system notification. Codes are posted on the main thread, with the
 * watch's terminalid unless said otherwise.
 */
public class GeTuiIntentService extends IntentService {
    public static final String EXTRA_PAYLOAD = "payload";
    private static int nextNotificationId = 1;

    public GeTuiIntentService() {
        super("GeTuiIntentService");
    }

    /**
     * Hands each push of a keep-alive answer ({"pushes": [push, ...]}) to this service.
     */
    public static void deliver(Context context, byte[] heartReply) {
        try {
            JSONArray pushes = new JSONObject(new String(heartReply, "UTF-8")).optJSONArray("pushes");
            for (int i = 0; pushes != null && i < pushes.length(); i++) {
                context.startService(new Intent(context, GeTuiIntentService.class)
                        .putExtra(EXTRA_PAYLOAD, pushes.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String payload = intent == null ? null : intent.getStringExtra(EXTRA_PAYLOAD);
        if (payload == null) {
            return;
        }
        try {
            onPush(new JSONObject(payload));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPush(JSONObject push) {
        String userid = push.optString("userid", new AppDefault().getUserid());
        if (userid == null || userid.length() == 0) {
            return;
        }
        String terminalid = push.optString("terminalid");
        String imei = push.optString("imei");
        String time = push.optString("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("terminalid", terminalid);
        values.put("isread", 0);
        values.put("time", time);
        values.put("date", System.currentTimeMillis());
        switch (push.optString("type")) {
            case "chat":
                startService(new Intent(this, CmdIntentService.class).setAction(CmdIntentService.ACTION_FETCH));
                break;
            case "addterminal":
            case "delterminal":
                // 1 reloads the watch list; 3 and 4 rebuild the headers, which needs watches shown
                post("1", terminalid);
                List<TerminallistResult.Terminal> terminals = new UserDefault(userid).getTerminals();
                if (terminals != null && !terminals.isEmpty()) {
                    post(push.optString("type").equals("addterminal") ? "3" : "4", terminalid);
                }
                break;
            case "ownerchange":
                values.put("imei", imei);
                insert(MyContentProvider.OWNERCHANGE_URI, values);
                notify(push, getString(R.string.main_Transfer_info));
                post("7", terminalid);
                post("5", terminalid);
                break;
            case "kickuser":
                values.put("imei", imei);
                insert(MyContentProvider.KICKUSER_URI, values);
                notify(push, getString(R.string.kick_from_memberlist));
                post("8", terminalid);
                post("5", terminalid);
                break;
            case "authpass":
                int ispass = push.optInt("ispass");
                values.put("ispass", ispass);
                values.put("imei", imei);
                insert(MyContentProvider.AUTHPASS_URI, values);
                notify(push, getString(ispass == 1 ? R.string.allow_add_watch : R.string.refused_add_watch));
                // the main screens look the answer up by this value in the imei column
                post(ispass == 1 ? "12" : "13", imei);
                post("5", terminalid);
                break;
            case "authphone":
                values.put("isauth", 0);
                values.put("imei", imei);
                values.put("logid", push.optString("logid"));
                values.put("phone", push.optString("phone"));
                insert(MyContentProvider.AUTHPHONE_URI, values);
                notify(push, getString(R.string.follow_notice));
                post("14", terminalid);
                post("5", terminalid);
                break;
            case "authphoneresult":
                ContentValues answer = new ContentValues();
                answer.put("isauth", push.optInt("isauth"));
                getContentResolver().update(MyContentProvider.AUTHPHONE_URI, answer, "logid = ? and userid = ?",
                        new String[]{push.optString("logid"), userid});
                post("15", terminalid);
                post("5", terminalid);
                break;
            case "ischager":
                values.put("userterminalname", push.optString("name"));
                values.put("ischager", push.optInt("ischager"));
                insert(MyContentProvider.ISCHAGER_URI, values);
                notify(push, getString(R.string.chager_notice));
                post("5", terminalid);
                break;
            case "islowbat":
                values.put("userterminalname", push.optString("name"));
                values.put("islowbat", push.optInt("islowbat"));
                insert(MyContentProvider.ISLOWBAT_URI, values);
                notify(push, getString(R.string.low_battery_notice));
                post("5", terminalid);
                break;
            case "sosmsg":
                values.put("userterminalname", push.optString("name"));
                values.put("pushdesc", push.optString("pushdesc"));
                putPosition(values, push);
                insert(MyContentProvider.SOSMSG_URI, values);
                notify(push, getString(R.string.sos_notice));
                post("5", terminalid);
                break;
            case "detachnotice":
                values.put("userterminalname", push.optString("name"));
                values.put("isdetached", push.optInt("isdetached"));
                putPosition(values, push);
                insert(MyContentProvider.DETACH_NOTICE_URI, values);
                notify(push, getString(R.string.detach_notice));
                post("5", terminalid);
                break;
            case "pushfencing":
                values.put("userterminalname", push.optString("name"));
                values.put("notice", push.optInt("notice"));
                values.put("pushdesc", push.optString("pushdesc"));
                values.put("fencingid", push.optString("fencingid"));
                values.put("fencingname", push.optString("fencingname"));
                putPosition(values, push);
                insert(MyContentProvider.PUSHFENCING_URI, values);
                notify(push, getString(push.optInt("notice") == 1 ? R.string.arrived_notice : R.string.leave_notice)
                        + " " + push.optString("fencingname"));
                post("17", terminalid);
                post("5", terminalid);
                break;
        }
    }

    /**
     * One system notification: the watch's name and the message, sounding and vibrating as the
     * notification mode says ("1" both, "2" sound, "3" vibration, "4" silent); touching it opens
     * the app.
     */
    private void notify(JSONObject push, String message) {
        String mode = new AppDefault().getNotifycationPref();
        boolean sound = mode.equals("1") || mode.equals("2");
        boolean vibrate = mode.equals("1") || mode.equals("3");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // one channel per mode: a channel keeps the sound and vibration it was made with
        String channel = "push" + mode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel c = new NotificationChannel(channel, getString(R.string.notification_panel_title),
                    sound || vibrate ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
            if (!sound) c.setSound(null, null);
            c.enableVibration(vibrate);
            manager.createNotificationChannel(c);
        }
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        manager.notify(nextNotificationId++, new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(push.optString("name"))
                .setContentText(message)
                .setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
    }

    private void insert(Uri uri, ContentValues values) {
        getContentResolver().insert(uri, values);
    }

    private static void putPosition(ContentValues values, JSONObject push) {
        values.put("origilat", Math.round(push.optDouble("origilat", 0) * 1e6));
        values.put("origilng", Math.round(push.optDouble("origilng", 0) * 1e6));
    }

    /**
     * The main screens handle the codes on the thread they are posted on: the main thread.
     */
    private static void post(final String code, final String terminalid) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new StringMessage(code, terminalid));
            }
        });
    }
}
