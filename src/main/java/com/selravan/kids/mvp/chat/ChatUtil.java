/*
 * Stores, reads and clears chat messages and device notice rows, and moves voice and photo files
 * to and from a server over a binary socket. Chat rows live in the chat table: they are inserted
 * through MyContentProvider and otherwise read and changed with direct SQLite calls, with times
 * saved as text that getMillisFromDate turns back into milliseconds. Each notice reader queries
 * one MyContentProvider URI for a terminal and user and builds CustomData items whose type code
 * markRead later maps back to that same URI. The two nested runnables each open one socket,
 * exchange a request and reply, set msg.status to 2 on success or 1 on failure, and deliver the
 * message to the Handler passed to sendVoice or getVoice.
 */
package com.selravan.kids.mvp.chat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import com.android.volley.socket.DnsUtil;
import com.android.volley.socket.IOUtil;
import com.android.volley.socket.SocketAddressSwitcher;
import com.android.volley.socket.SocketStack;
import com.selravan.kids.R;
import com.selravan.kids.activities.ChatActivity;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.bean.CustomData;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.component.MySqlitOpenHelper;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.networknew.MyConstants;

import common.utils.LanguageUtil;
import common.utils.NetUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * All members are static; per-call state lives only in the arguments and in the two runnable
 * objects.
 */
public class ChatUtil {
    /**
     * Reads the server IP from the server_config file in the app files directory and takes a
     * Message from the handler on the calling thread. It then hands the socket work to
     * SendVoiceRunnable through NetUtil.execute; the result arrives later as a SEND_VOICE message
     * carrying the same ChatMsg object, changed in place.
     */
    public static void sendVoice(Context context, ChatMsg msg, Handler handler) {
        String ip = new SocketAddressSwitcher(context.getFilesDir() + "/server_config").getServerAddress().ip;
        NetUtil.execute(new SendVoiceRunnable(msg, handler.obtainMessage(), ip));
    }

    /**
     * Mirror of sendVoice for downloads: the runnable reports through a GET_VOICE message. It
     * replaces msg.content, which on entry holds the server message id sent as msgid, with the
     * local file path once the file is saved.
     */
    public static void getVoice(Context context, ChatMsg msg, Handler handler) {
        String ip = new SocketAddressSwitcher(context.getFilesDir() + "/server_config").getServerAddress().ip;
        NetUtil.execute(new GetVoiceRunnable(msg, handler.obtainMessage(), ip));
    }

    /**
     * Inserts a new chat row through MyContentProvider. Neither _id nor duration is written here;
     * duration is only written by updateMsg or updateMsg2, which match the row by msg._id.
     */
    public static void saveMsg(ChatMsg msg, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put("fromid", msg.from);
        values.put("toid", msg.to);
        values.put("time", converMillsToDate(msg.time));
        values.put("content", msg.content);
        values.put("status", msg.status);
        values.put("isread", msg.isread);
        values.put("type", msg.type);
        resolver.insert(MyContentProvider.CHAT_URI, values);
    }

    /**
     * Creates a new SimpleDateFormat on each call, so concurrent callers never share one. It uses
     * the default locale and time zone, and getMillisFromDate reads this exact layout back.
     */
    private static String converMillsToDate(long mills) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return format.format(new Date(mills));
    }

    /**
     * Writes status and duration straight to the database, not through MyContentProvider, for the
     * row whose _id equals msg._id; an unknown _id matches no row and changes nothing.
     */
    public static void updateMsg(ChatMsg msg, Context context) {
        ContentValues values = new ContentValues();
        values.put("status", msg.status);
        values.put("duration", msg.duration);
        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context)
                .getWritableDatabase();
        db.update("chat", values, "_id = ?", new String[]{msg._id});
    }


    /**
     * Same as updateMsg but also overwrites content, so the stored text or file path changes
     * together with the status.
     */
    public static void updateMsg2(ChatMsg msg, Context context) {
        ContentValues values = new ContentValues();
        values.put("status", msg.status);
        values.put("duration", msg.duration);
        values.put("content", msg.content);
        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context)
                .getWritableDatabase();
        db.update("chat", values, "_id = ?", new String[]{msg._id});
    }

    /**
     * Sets isread to 1 on the one chat row with this _id, so getUnreadMsgCount no longer counts
     * it.
     */
    public static void markRead(String id, Context context) {
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context)
                .getWritableDatabase();
        db.update("chat", values, "_id = ?", new String[]{id});
    }

    /**
     * Removes the row first and then the file, so the row is gone even when the file cannot be
     * removed. Any exception from the file step, such as a null path rejected by the File
     * constructor, is swallowed.
     */
    public static void deleteMsg(String filePath, String id, Context context) {
        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context)
                .getWritableDatabase();
        db.delete("chat", "_id = ?", new String[]{id});
        try {
            new File(filePath).delete();
        } catch (Exception e) {

        }
    }

    /**
     * Deletes one row by _id from the given URI, such as the uri field that each notice reader
     * below sets on its CustomData items.
     */
    public static void deleteCustomMsg(Uri uri, String id, Context context) {
        context.getContentResolver().delete(uri, "_id = ?",
                new String[]{id});
    }

    /**
     * The selection matches rows in both directions, from→to and to→from, so the whole
     * conversation between the two ids is removed.
     */
    public static void clear(String from, String to, Context context) {
        SQLiteDatabase db = MySqlitOpenHelper.getInstance(context)
                .getWritableDatabase();
        db.delete("chat",
                "((fromid = ? and toid = ?) or (fromid = ? and toid = ?))",
                new String[]{from, to, to, from});
        // clearTextMsg removes read notice rows of every terminal and user, not only this pair,
        // each time a conversation is cleared.
        clearTextMsg(context);
    }

    /**
     * Returns messages of the two-way conversation whose _id is greater than the value passed as
     * time. Rows come back newest first and each is inserted at index 0, so the list ends up in
     * ascending _id order. If from or to is null, an empty list is returned without touching the
     * database.
     */
    public static ArrayList<ChatMsg> queryMsg(String from, String to,
                                              String time, Context context) {
        ArrayList<ChatMsg> msgs = new ArrayList<ChatMsg>();
        if (from != null && to != null) {
            SQLiteDatabase db = MySqlitOpenHelper.getInstance(context)
                    .getWritableDatabase();
            // The first bound value is the time parameter, compared against _id; the other four
            // give both directions of the pair.
            String sql = "_id > ? and ((fromid = ? and toid = ?) or (fromid = ? and toid = ?))";
            Cursor cursor = db.query("chat", null, sql, new String[]{time,
                            from, to, to, from}, null, null, "_id desc", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMsg msg = new ChatMsg();
                    // Columns are read by position because the query asks for all columns. This
                    // relies on the chat table's order: _id, fromid, toid, time, content, status,
                    // isread, duration, type. stime and time both get the parsed text time.
                    msg._id = cursor.getString(0);
                    msg.from = cursor.getString(1);
                    msg.to = cursor.getString(2);
                    msg.stime = getMillisFromDate(cursor.getString(3));
                    msg.time = getMillisFromDate(cursor.getString(3));
                    msg.content = cursor.getString(4);
                    msg.status = cursor.getInt(5);
                    msg.isread = cursor.getInt(6);
                    msg.duration = cursor.getInt(7);
                    msg.type = cursor.getInt(8);
                    // Inserting at index 0 reverses the newest-first cursor order; three rows with
                    // _id 9, 8 and 7 end up as 7, 8, 9.
                    msgs.add(0, msg);
                }
                cursor.close();
            }
        }
        return msgs;
    }

    /**
     * Pages back through the conversation from the newest message. offset start skips that many of
     * the newest rows, and limit num takes the next ones. For example, start 0 and num 20 gives
     * the 20 newest, and start 20 with num 20 gives the 20 before those. Adding at index 0 turns
     * each page into oldest-first order.
     */
    public static List<ChatMsg> queryMsg(String from, String to, int start,
                                         int num, Context context) {
        List<ChatMsg> msgs = new ArrayList<ChatMsg>();
        if (from != null && to != null) {
            SQLiteDatabase db = MySqlitOpenHelper.getInstance(context)
                    .getWritableDatabase();
            String sql = "select * from chat where (fromid = ? and toid = ?) or (fromid = ? and toid = ?) order by _id desc limit ? offset ?";
            Cursor cursor = db.rawQuery(sql, new String[]{from, to, to, from, String.valueOf(num), String.valueOf(start)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMsg msg = new ChatMsg();
                    msg._id = cursor.getString(0);
                    msg.from = cursor.getString(1);
                    msg.to = cursor.getString(2);
                    msg.stime = getMillisFromDate(cursor.getString(3));
                    msg.time = getMillisFromDate(cursor.getString(3));
                    msg.content = cursor.getString(4);
                    msg.status = cursor.getInt(5);
                    msg.isread = cursor.getInt(6);
                    msg.duration = cursor.getInt(7);
                    msg.type = cursor.getInt(8);
                    msgs.add(0, msg);
                }
                cursor.close();
            }
        }
        return msgs;
    }

    /**
     * Counts rows with isread 0 sent in either direction between the two ids; because the
     * selection lists both directions, swapping to and from gives the same count. Returns 0 when
     * context or either id is null, or when the query yields no cursor.
     */
    public static int getUnreadMsgCount(Context context, String to, String from) {
        int count = 0;
        if (context != null && to != null && from != null) {
            // Only _id is selected, since the count comes from the cursor's row count and no
            // column values are read.
            String sql = "select _id from chat where isread = 0 "
                    + " and ((fromid = ? and toid = ?) or (fromid = ? and toid = ?))";
            Cursor cursor = MySqlitOpenHelper.getInstance(context).getWritableDatabase()
                    .rawQuery(sql, new String[]{to, from, from, to});
            if (cursor != null) {
                // Only the number of matching rows is used; the cursor is closed straight after.
                count = cursor.getCount();
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns the playing length of an audio file in whole seconds, rounded up. duration starts at
     * 1000 ms, so a file that cannot be opened or prepared yields 1 second; a 2300 ms clip gives
     * ceil(2.3) = 3. The player is released in finally whether or not prepare succeeded.
     */
    public static int getDuration(String path) {
        double duration = 1000;
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(path);
            mp.prepare();
            duration = mp.getDuration();
        } catch (Exception e) {
        } finally {
            if (mp != null) {
                mp.release();
            }
        }
        // Dividing by 1000.0 keeps the fraction so Math.ceil can round a partial second up; a
        // reported duration of -1 becomes 0.
        return (int) Math.ceil(duration / 1000.0);
    }

    /**
     * Turns each owner-change row for this terminal and user into a type 3 CustomData whose text
     * names the device through data.name. The pet-mode check reads a new AppDefault rather than
     * the appDefault argument. In pet mode, Chinese locales get built-in Chinese text, while other
     * cases use the appointed_amin1 and appointed_admin2 strings.
     */
    public static List<CustomData> getOwnerChangeData(Context context,
                                                      TerminallistResult.Terminal terminal, AppDefault appDefault, QueryUserTerminalInfoResult.Data data, int pos) {
        Cursor cursor = context.getContentResolver().query(
                MyContentProvider.OWNERCHANGE_URI,
                new String[]{"_id", "isread", "imei", "time", "date"},
                "terminalid = ? and userid = ?",
                new String[]{terminal.terminalid, appDefault.getUserid()},
                null);
        List<CustomData> dataList = new ArrayList<CustomData>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData sm = new CustomData();
                sm.uri = MyContentProvider.OWNERCHANGE_URI;
                // markRead switches on this code to find OWNERCHANGE_URI again, so it must stay in
                // step with that switch.
                sm.type = 3;
                sm._id = cursor.getString(0);
                sm.isread = cursor.getInt(1);
                if (new AppDefault().isPetMode()) {
                    if (LanguageUtil.isSimpleChineseLanuage()) {
                        sm.content = "您被指定为设备 " + data.name + " "
                                + context.getString(R.string.appointed_admin2);
                    } else if (LanguageUtil
                            .isTraditionalChineseLanuage()) {
                        sm.content = "您被指定為設備 " + data.name + " "
                                + context.getString(R.string.appointed_admin2);
                    } else {
                        sm.content = context
                                .getString(R.string.appointed_amin1)
                                + " "
                                + data.name
                                + " "
                                + context
                                .getString(R.string.appointed_admin2);
                    }
                } else {
                    sm.content = context.getString(R.string.appointed_amin1)
                            + " "
                            + data.name
                            + " "
                            + context.getString(R.string.appointed_admin2);
                }

                // The text time column is kept as is and also parsed into stime milliseconds; date
                // is a separate numeric column copied unchanged.
                sm.time = cursor.getString(3);
                sm.date = cursor.getLong(4);
                sm.stime = getMillisFromDate(cursor.getString(3));
                dataList.add(sm);
            }
            cursor.close();
        }
        return dataList;

    }

    /**
     * Same shape as getOwnerChangeData for the charge-reminder table, producing type 4 items.
     * userterminalname and ischager are fetched, but the text uses data.name with the need_chager
     * string, or built-in Chinese text in pet mode. Those two extra columns push time to index 4
     * and date to index 5.
     */
    public static List<CustomData> getIsChagerData(Context context,
                                                   TerminallistResult.Terminal terminal, AppDefault appDefault, QueryUserTerminalInfoResult.Data data, int pos) {
        Cursor cursor = context.getContentResolver().query(
                MyContentProvider.ISCHAGER_URI,
                new String[]{"_id", "isread", "userterminalname", "ischager",
                        "time", "date"}, "terminalid = ? and userid = ?",
                new String[]{terminal.terminalid, appDefault.getUserid()},
                null);
        List<CustomData> dataList = new ArrayList<CustomData>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData sm = new CustomData();
                sm.uri = MyContentProvider.ISCHAGER_URI;
                sm.type = 4;
                sm._id = cursor.getString(0);
                sm.isread = cursor.getInt(1);
                if (new AppDefault().isPetMode()) {
                    if (LanguageUtil.isSimpleChineseLanuage()) {
                        sm.content = data.name + " " + "的设备电量低于25%，建议充电";
                    } else if (LanguageUtil
                            .isTraditionalChineseLanuage()) {
                        sm.content = data.name + " " + "的設備電量低於25%，建議充電";
                    } else {
                        sm.content = data.name
                                + " "
                                + context
                                .getString(R.string.need_chager);
                    }
                } else {
                    sm.content = data.name + " "
                            + context.getString(R.string.need_chager);
                }

                sm.time = cursor.getString(4);
                sm.date = cursor.getLong(5);
                sm.stime = getMillisFromDate(cursor.getString(4));
                dataList.add(sm);
            }
            cursor.close();
        }
        return dataList;
    }

    /**
     * Low-battery counterpart of getIsChagerData, producing type 5 items with the lowbattery
     * string; the projection has the same shape, so time is again column 4 and date column 5.
     */
    public static List<CustomData> getIsLowbatData(Context context,
                                                   TerminallistResult.Terminal terminal, AppDefault appDefault, QueryUserTerminalInfoResult.Data data, int pos) {
        Cursor cursor = context.getContentResolver().query(
                MyContentProvider.ISLOWBAT_URI,
                new String[]{"_id", "isread", "userterminalname", "islowbat",
                        "time", "date"}, "terminalid = ? and userid = ?",
                new String[]{terminal.terminalid, appDefault.getUserid()},
                null);
        List<CustomData> dataList = new ArrayList<CustomData>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData sm = new CustomData();
                sm.uri = MyContentProvider.ISLOWBAT_URI;
                sm.type = 5;
                sm._id = cursor.getString(0);
                sm.isread = cursor.getInt(1);
                if (new AppDefault().isPetMode()) {
                    if (LanguageUtil.isSimpleChineseLanuage()) {
                        sm.content = data.name + " " + "的设备电量过低，请及时充电";
                    } else if (LanguageUtil
                            .isTraditionalChineseLanuage()) {
                        sm.content = data.name + " " + "的設備電量過低，請及時充電";
                    } else {
                        sm.content = data.name
                                + " "
                                + context
                                .getString(R.string.lowbattery);
                    }
                } else {
                    sm.content = data.name + " "
                            + context.getString(R.string.lowbattery);
                }

                sm.time = cursor.getString(4);
                sm.date = cursor.getLong(5);
                sm.stime = getMillisFromDate(cursor.getString(4));
                dataList.add(sm);
            }
            cursor.close();
        }
        return dataList;
    }

    /**
     * Builds type 6 geofence items. A notice value of 1 selects the arrived wording and any other
     * value the leaved wording, with the fence name placed between that word and the lwsbla
     * string. fencingid, notice and the two coordinates are copied onto the item.
     */
    public static List<CustomData> getPushFencingData(Context context,
                                                      TerminallistResult.Terminal terminal, AppDefault appDefault, QueryUserTerminalInfoResult.Data data, int pos) {
        Cursor cursor = context.getContentResolver().query(
                MyContentProvider.PUSHFENCING_URI,
                new String[]{"_id", "isread", "userterminalname", "notice",
                        "time", "pushdesc", "fencingid", "fencingname", "date",
                        "origilng", "origilat"},
                "terminalid = ? and userid = ?",
                new String[]{terminal.terminalid, appDefault.getUserid()},
                null);
        List<CustomData> dataList = new ArrayList<CustomData>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData sm = new CustomData();
                sm.uri = MyContentProvider.PUSHFENCING_URI;
                sm.type = 6;
                sm._id = cursor.getString(0);
                sm.isread = cursor.getInt(1);
                sm.fencingid = cursor.getString(6);
                sm.origilat = cursor.getInt(10);
                sm.origilng = cursor.getInt(9);
                sm.notice = cursor.getInt(3);
                // Indexes here refer to the projection above, not the table: 3 is notice, 7
                // fencingname, 8 date, 9 origilng and 10 origilat.
                if (cursor.getInt(3) == 1) {
                    sm.content = data.name + " "
                            + context.getString(R.string.arrived) + " "
                            + cursor.getString(7) + " "
                            + context.getString(R.string.lwsbla);
                } else {
                    sm.content = data.name + " "
                            + context.getString(R.string.leaved) + " "
                            + cursor.getString(7) + " "
                            + context.getString(R.string.lwsbla);
                }

                sm.time = cursor.getString(4);
                sm.date = cursor.getLong(8);
                sm.stime = getMillisFromDate(cursor.getString(4));
                dataList.add(sm);
            }
            cursor.close();
        }
        return dataList;
    }

    /**
     * Builds type 7 SOS items. For each row the terminal's stored config supplies an imei, and the
     * wording depends on that imei and the language through isPetCidAndSimpleChinese and
     * isPetCidAndTraditiaonalChinese.
     */
    public static List<CustomData> getSosmsgData(Context context,
                                                 TerminallistResult.Terminal terminal, AppDefault appDefault, QueryUserTerminalInfoResult.Data data, int pos) {
        Cursor cursor = context
                .getContentResolver()
                .query(MyContentProvider.SOSMSG_URI,
                        new String[]{"_id", "isread", "userterminalname",
                                "origilng", "origilat", "pushdesc", "time",
                                "date"}, "terminalid = ? and userid = ?",
                        new String[]{terminal.terminalid,
                                appDefault.getUserid()}, null);
        List<CustomData> dataList = new ArrayList<CustomData>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData sm = new CustomData();
                sm.uri = MyContentProvider.SOSMSG_URI;
                sm.type = 7;
                sm._id = cursor.getString(0);
                sm.isread = cursor.getInt(1);
                // The config object is made from terminal.terminalid alone, so every pass of the
                // loop asks for the same terminal's imei.
                TerminalDefault terminalDefault = new TerminalDefault(
                        terminal.terminalid);
                String imei = terminalDefault.getConfig().imei;
                // The pet-and-Chinese checks go first; any other device or language gets the
                // sos_notice_desc string.
                if (isPetCidAndSimpleChinese(imei)) {
                    sm.content = data.name
                            + " "
                            + "的设备发出了SOS呼救！拜托您关注一下啦~~";
                } else if (isPetCidAndTraditiaonalChinese(imei)) {
                    sm.content = data.name
                            + " "
                            + "的設備發出SOS求救！拜託您關注一下啦~~";
                } else {
                    sm.content = data.name + " "
                            + context.getString(R.string.sos_notice_desc);
                }
                sm.time = cursor.getString(6);
                sm.date = cursor.getLong(7);
                sm.origilat = cursor.getInt(4);
                sm.origilng = cursor.getInt(3);
                sm.stime = getMillisFromDate(cursor.getString(6));
                dataList.add(sm);
            }
            cursor.close();
        }
        return dataList;
    }

    /**
     * Builds type 9 items for the detach table. The text joins data.name, the de string and
     * detach_notice_desc, with no language or pet-mode branch. Coordinates follow time and date in
     * this projection, at columns 6 and 7.
     */
    public static List<CustomData> getDetachmsgData(Context context,
                                                    TerminallistResult.Terminal terminal, AppDefault appDefault, QueryUserTerminalInfoResult.Data data, int pos) {
        List<CustomData> dataList = new ArrayList<CustomData>();
        Cursor cursor = context
                .getContentResolver()
                .query(MyContentProvider.DETACH_NOTICE_URI,
                        new String[]{"_id", "isread", "userterminalname",
                                "isdetached", "time", "date", "origilng",
                                "origilat"}, "terminalid = ? and userid = ?",
                        new String[]{terminal.terminalid,
                                appDefault.getUserid()}, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData sm = new CustomData();
                sm.uri = MyContentProvider.DETACH_NOTICE_URI;
                // markRead reaches its table through type 9.
                sm.type = 9;
                sm._id = cursor.getString(0);
                sm.isread = cursor.getInt(1);
                // data.name and the de string are joined without a space, with a single space
                // before detach_notice_desc.
                sm.content = data.name + context.getString(R.string.de) + " "
                        + context.getString(R.string.detach_notice_desc);
                sm.time = cursor.getString(4);
                sm.stime = getMillisFromDate(cursor.getString(4));
                sm.date = cursor.getLong(5);
                sm.origilng = cursor.getInt(6);
                sm.origilat = cursor.getInt(7);
                dataList.add(sm);
            }
            cursor.close();
        }
        return dataList;

    }

    /**
     * Builds type 1 items for admin approval results. An ispass value of 0 gives the refused text
     * and any other value the allowed text. The pet check uses the imei stored in each row, so
     * different rows can take different branches. Non-pet devices, and pet devices without a
     * Chinese locale, use refused_add_watch or allow_add_watch.
     */
    public static List<CustomData> getAuthPassData(Context context,
                                                   TerminallistResult.Terminal terminal, AppDefault appDefault, QueryUserTerminalInfoResult.Data data, int pos) {
        Cursor cursor = context.getContentResolver().query(
                MyContentProvider.AUTHPASS_URI,
                new String[]{"_id", "isread", "ispass", "imei", "time", "date"},
                "terminalid = ? and userid = ?",
                new String[]{terminal.terminalid, appDefault.getUserid()},
                null);
        List<CustomData> dataList = new ArrayList<CustomData>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData sm = new CustomData();
                sm.uri = MyContentProvider.AUTHPASS_URI;
                sm.type = 1;
                sm._id = cursor.getString(0);
                sm.isread = cursor.getInt(1);
                if (AppDefault.isPetCid(cursor.getString(3))) {
                    if (LanguageUtil.isSimpleChineseLanuage()) {
                        if (cursor.getInt(2) == 0) {
                            sm.content = "管理员已拒绝您关注设备";
                        } else {
                            sm.content = "管理员已同意您关注设备";
                        }
                    } else if (LanguageUtil
                            .isTraditionalChineseLanuage()) {
                        if (cursor.getInt(2) == 0) {
                            sm.content = "管理員已經拒絕您關注設備";
                        } else {
                            sm.content = "管理員已經同意您關注設備";
                        }
                    } else {
                        if (cursor.getInt(2) == 0) {
                            sm.content = context
                                    .getString(R.string.refused_add_watch);
                        } else {
                            sm.content = context
                                    .getString(R.string.allow_add_watch);
                        }
                    }
                } else {
                    if (cursor.getInt(2) == 0) {
                        sm.content = context
                                .getString(R.string.refused_add_watch);
                    } else {
                        sm.content = context
                                .getString(R.string.allow_add_watch);
                    }
                }

                sm.time = cursor.getString(4);
                sm.date = cursor.getLong(5);
                sm.stime = getMillisFromDate(cursor.getString(4));
                dataList.add(sm);
            }
            cursor.close();
        }
        return dataList;
    }

    /**
     * Unlike the other readers, takes plain ids and a name, and sorts by _id descending so the
     * newest requests come first. isauth becomes status and picks the wording: 0 an application
     * from the phone number, 1 lw_allow_add, 2 lw_deny_add, 3 followed. Pet devices in Chinese
     * locales get built-in endings in place of lwyousbla.
     */
    public static List<CustomData> getAuthPhoneData(Context context,
                                                    String userid, String terminalid, String terminalName, int position) {
        Cursor cursor = context.getContentResolver().query(
                MyContentProvider.AUTHPHONE_URI,
                new String[]{"_id", "isread", "isauth", "imei", "time",
                        "logid", "phone", "date"},
                "terminalid = ? and userid = ?",
                new String[]{terminalid, userid}, "_id desc");
        List<CustomData> dataList = new ArrayList<CustomData>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomData sm = new CustomData();
                sm.uri = MyContentProvider.AUTHPHONE_URI;
                sm.type = 2;
                sm._id = cursor.getString(0);
                sm.status = cursor.getInt(2);
                sm.imei = cursor.getString(3);
                sm.phone = cursor.getString(6);
                // For status 0 the phone number leads and the terminal name ends the text. For 1
                // and 2 the number sits between the allow or deny text and the Guard text.
                switch (sm.status) {
                    case 0:
                        sm.content = cursor.getString(6) + " "
                                + context.getString(R.string.apply_add) + " "
                                + terminalName;
                        break;
                    case 1:
                        if (isPetCidAndSimpleChinese(sm.imei)) {
                            sm.content = context
                                    .getString(R.string.lw_allow_add)
                                    + " "
                                    + cursor.getString(6)
                                    + " "
                                    + context.getString(R.string.Guard)
                                    + " "
                                    + terminalName
                                    + "设备~~ ";
                        } else if (isPetCidAndTraditiaonalChinese(sm.imei)) {
                            sm.content = context
                                    .getString(R.string.lw_allow_add)
                                    + " "
                                    + cursor.getString(6)
                                    + " "
                                    + context.getString(R.string.Guard)
                                    + " "
                                    + terminalName
                                    + "設備~~ ";
                        } else {
                            sm.content = context
                                    .getString(R.string.lw_allow_add)
                                    + " "
                                    + cursor.getString(6)
                                    + " "
                                    + context.getString(R.string.Guard)
                                    + " "
                                    + terminalName
                                    + " "
                                    + context.getString(R.string.lwyousbla);
                        }
                        break;
                    case 2:
                        if (isPetCidAndSimpleChinese(sm.imei)) {
                            sm.content = context
                                    .getString(R.string.lw_deny_add)
                                    + " "
                                    + cursor.getString(6)
                                    + " "
                                    + context.getString(R.string.Guard)
                                    + " "
                                    + terminalName
                                    + "设备~~ ";
                        } else if (isPetCidAndTraditiaonalChinese(sm.imei)) {
                            sm.content = context
                                    .getString(R.string.lw_deny_add)
                                    + " "
                                    + cursor.getString(6)
                                    + " "
                                    + context.getString(R.string.Guard)
                                    + " "
                                    + terminalName
                                    + "設備~~ ";
                        } else {
                            sm.content = context
                                    .getString(R.string.lw_deny_add)
                                    + " "
                                    + cursor.getString(6)
                                    + " "
                                    + context.getString(R.string.Guard)
                                    + " "
                                    + terminalName
                                    + " "
                                    + context.getString(R.string.lwyousbla);
                        }
                        break;
                    case 3:
                        if (isPetCidAndSimpleChinese(sm.imei)) {
                            sm.content = cursor.getString(6)
                                    + " "
                                    + context.getString(R.string.followed)
                                    + " " + terminalName + "设备~~ ";
                        } else if (isPetCidAndTraditiaonalChinese(sm.imei)) {
                            sm.content = cursor.getString(6)
                                    + " "
                                    + context.getString(R.string.followed)
                                    + " " + terminalName + "設備~~ ";
                        } else {
                            sm.content = cursor.getString(6)
                                    + " "
                                    + context.getString(R.string.followed)
                                    + " " + terminalName + " "
                                    + context.getString(R.string.lwyousbla);
                        }
                        break;
                    // Any other status leaves content null, but the item is still added with its
                    // other fields.
                    default:
                        break;
                }
                // These fields do not depend on status; logid is the key processLocalAuthPhoneData
                // deletes by when a request reaches status 3.
                sm.isread = cursor.getInt(1);
                sm.time = cursor.getString(4);
                sm.date = cursor.getLong(7);
                sm.logid = cursor.getString(5);
                sm.stime = getMillisFromDate(cursor.getString(4));
                dataList.add(sm);
            }
            cursor.close();

        }
        return dataList;
    }

    /**
     * Parses the text time column back to milliseconds in the default time zone, using fixed
     * character positions: 0-3 year, 5-6 month, 8-9 day and 11-12 hour. Strings of 14 characters
     * or fewer get minute and second 0, so a value holding only date and hour still parses. A
     * non-digit in those positions, or a null or shorter string, throws, and the shown callers do
     * not catch it.
     */
    private static long getMillisFromDate(String date) {
        Calendar calendar = Calendar.getInstance();
        int year = Integer.parseInt(date.substring(0, 4));
        // Calendar months count from 0, so "05" in the text becomes 4.
        int month = Integer.parseInt(date.substring(5, 7)) - 1;
        int day = Integer.parseInt(date.substring(8, 10));
        int hour = Integer.parseInt(date.substring(11, 13));
        int min = 0;
        int second = 0;
        // time part with minutes and seconds, e.g. 22:53:31
        if (date.length() > 14) {
            min = Integer.parseInt(date.substring(14, 16));
            // Seconds run from index 17 to the end of the string, so "ss" at 17-18 gives the
            // second; any longer tail must still be all digits.
            second = Integer.parseInt(date.substring(17, date.length()));
        }
        calendar.set(year, month, day, hour, min, second);
        return calendar.getTimeInMillis();
    }

    /**
     * Marks one notice as read through the URI that matches its type code, the same codes the
     * readers assign: 1 auth pass, 2 auth phone, 3 owner change, 4 charge, 5 low battery, 6
     * geofence, 7 SOS, 9 detach. Nothing is written when the item is already read or has any other
     * type, and the item's own isread field is left unchanged.
     */
    public static void markRead(CustomData data, Context context) {
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        // The read check comes before the switch, so items already read cost no provider call.
        if (data.isread == 0) {
            switch (data.type) {
                case 1:
                    context.getContentResolver().update(
                            MyContentProvider.AUTHPASS_URI, values, "_id = ?",
                            new String[]{data._id});
                    break;
                case 2:
                    context.getContentResolver().update(
                            MyContentProvider.AUTHPHONE_URI, values, "_id = ?",
                            new String[]{data._id});
                    break;
                case 9:
                    context.getContentResolver().update(
                            MyContentProvider.DETACH_NOTICE_URI, values,
                            "_id = ?", new String[]{data._id});
                    break;
                case 7:
                    context.getContentResolver().update(
                            MyContentProvider.SOSMSG_URI, values, "_id = ?",
                            new String[]{data._id});
                    break;
                case 6:
                    context.getContentResolver().update(
                            MyContentProvider.PUSHFENCING_URI, values,
                            "_id = ?", new String[]{data._id});
                    break;
                case 5:
                    context.getContentResolver().update(
                            MyContentProvider.ISLOWBAT_URI, values, "_id = ?",
                            new String[]{data._id});
                    break;
                case 4:
                    context.getContentResolver().update(
                            MyContentProvider.ISCHAGER_URI, values, "_id = ?",
                            new String[]{data._id});
                    break;
                case 3:
                    context.getContentResolver().update(
                            MyContentProvider.OWNERCHANGE_URI, values,
                            "_id = ?", new String[]{data._id});
                    break;
            }
        }
    }

    /**
     * Deletes every row with isread 1 from all eight notice URIs, with no terminal or user filter;
     * unread rows stay.
     */
    private static void clearTextMsg(Context context) {
        Uri uri1 = MyContentProvider.AUTHPASS_URI;
        context.getContentResolver().delete(uri1, "isread = ?",
                new String[]{"1"});
        Uri uri2 = MyContentProvider.AUTHPHONE_URI;
        context.getContentResolver().delete(uri2, "isread = ?",
                new String[]{"1"});
        Uri uri3 = MyContentProvider.OWNERCHANGE_URI;
        context.getContentResolver().delete(uri3, "isread = ?",
                new String[]{"1"});
        Uri uri4 = MyContentProvider.ISCHAGER_URI;
        context.getContentResolver().delete(uri4, "isread = ?",
                new String[]{"1"});
        Uri uri5 = MyContentProvider.ISLOWBAT_URI;
        context.getContentResolver().delete(uri5, "isread = ?",
                new String[]{"1"});
        Uri uri6 = MyContentProvider.PUSHFENCING_URI;
        context.getContentResolver().delete(uri6, "isread = ?",
                new String[]{"1"});
        Uri uri7 = MyContentProvider.SOSMSG_URI;
        context.getContentResolver().delete(uri7, "isread = ?",
                new String[]{"1"});
        Uri uri8 = MyContentProvider.DETACH_NOTICE_URI;
        context.getContentResolver().delete(uri8, "isread = ?",
                new String[]{"1"});
    }

    /**
     * Applies a phone-authorization outcome to local rows. Status 3 deletes rows by logid.
     * Otherwise, status 0 is stored as 2, and any other status first posts a StringMessage with
     * code "16" and the terminal id, then is stored unchanged. For example, status 0 becomes
     * isauth 2 with no event, and status 1 posts the event and then becomes isauth 1.
     */
    public static void processLocalAuthPhoneData(String logid, String imei,
                                                 String needUpdatePhone, int status, Context context, TerminallistResult.Terminal terminal) {
        if (status == 3) {
            context.getContentResolver().delete(
                    MyContentProvider.AUTHPHONE_URI, "logid = ?",
                    new String[]{logid});
        } else {
            ContentValues values = new ContentValues();
            if (status == 0) {
                status = 2;
            } else {
                // Posted on the default EventBus for every status other than 0 and 3, before the
                // row is updated.
                EventBus.getDefault().post(
                        new StringMessage("16",
                                terminal.terminalid));
            }
            values.put("isauth", status);
            // Only rows still at isauth 0 for this imei and phone are touched, so one call can
            // settle several pending rows but never rewrites a decided one.
            context.getContentResolver().update(
                    MyContentProvider.AUTHPHONE_URI, values,
                    "isauth = ? and imei = ? and phone = ?",
                    new String[]{"0", imei, needUpdatePhone});
        }
    }

    /**
     * Returns true when the time falls on the calendar day before today in the device's zone,
     * judged by comparing year, month and day fields.
     */
    public static boolean isYestory(long dateTime) {
        boolean isYestory = false;
        Time yestory = new Time();
        yestory.set(dateTime);
        int year1 = yestory.year;
        int month1 = yestory.month;
        int day1 = yestory.monthDay;

        Time today = new Time();
        today.set(System.currentTimeMillis());
        // the calendar day before today
        today.monthDay -= 1;
        // normalize carries the day back across month and year ends. On the first of a month,
        // monthDay becomes 0, which turns into the last day of the previous month; in January this
        // also moves the year back. The true argument makes it ignore the daylight-saving flag.
        today.normalize(true);
        // Only the three date fields are compared, so the time of day in dateTime does not matter.
        if (year1 == today.year && month1 == today.month && day1 == today.monthDay) {
            isYestory = true;
        }
        return isYestory;
    }

    /**
     * Compares calendar years only, so any moment in the previous year counts, from its first day
     * to its last.
     */
    public static boolean isLastYear(long dateTime) {
        boolean isLastYear = false;
        Time lastYear = new Time();
        lastYear.set(dateTime);
        int year1 = lastYear.year;
        Time today = new Time();
        today.set(System.currentTimeMillis());
        // A time late on the last day of a year, checked just after midnight on the first day of
        // the next, gives true; a time in the current year, or two years back, gives false.
        if (year1 + 1 == today.year) {
            isLastYear = true;
        }
        return isLastYear;
    }

    /**
     * True only when AppDefault.isPetCid accepts the imei and the device language is Simplified
     * Chinese.
     */
    static boolean isPetCidAndSimpleChinese(String imei) {
        return AppDefault.isPetCid(imei)
                && LanguageUtil.isSimpleChineseLanuage();
    }

    /**
     * Same check for Traditional Chinese; the readers test the Simplified check first.
     */
    static boolean isPetCidAndTraditiaonalChinese(String imei) {
        return AppDefault.isPetCid(imei)
                && LanguageUtil.isTraditionalChineseLanuage();
    }

    /**
     * Downloads one voice clip or photo named by msg.content, saves it under a random UUID file
     * name, and reports the outcome to the handler; each instance serves a single message.
     */
    static class GetVoiceRunnable implements Runnable {
        private ChatMsg msg;
        private Message message;
        /**
         * Command bytes for this message: cmdGet asks for the data, and cmdDel is sent after a
         * successful save, carrying the same request body.
         */
        private byte cmdGet;
        private byte cmdDel;
        private String ip;

        /**
         * The command pair is fixed here from msg.type and never changed later; both download
         * paths choose the save folder by testing cmdGet == 3.
         */
        public GetVoiceRunnable(ChatMsg msg, Message message, String ip) {
            super();
            this.msg = msg;
            this.message = message;
            this.ip = ip;
            // type 3 is a photo, everything else is voice
            if (msg.type == 3) {
                cmdGet = 6;
                cmdDel = 7;
            } else {
                cmdGet = 3;
                cmdDel = 5;
            }
        }

        /**
         * Uses the exchange through SocketStack; getVoiceNormal builds the framing by hand.
         */
        @Override
        public void run() {
            getVoiceSecret();
        }

        /**
         * Hand-framed variant: the request is a four-byte length, the command byte and the JSON
         * body, and the reply starts with a five-byte header of length and command.
         */
        @SuppressWarnings("unused")
        private void getVoiceNormal() {
            AppDefault appDeafult = new AppDefault();
            Socket socket = null;
            try {

                // Connects to the fixed MyConstants.PORT_BINARY with a 15-second read timeout, so
                // a silent server ends in an exception and status 1.
                socket = new Socket(DnsUtil.getAddress(ip), MyConstants.PORT_BINARY);
                socket.setSoTimeout(15 * 1000);
                String json = new JSONObject().put("userkey", appDeafult.getUserkey())
                        .put("userid", appDeafult.getUserid())
                        .put("msgid", msg.content).toString();
                byte[] jsonbyte = json.getBytes();
                // The length counts the command byte and the JSON, but not the four header bytes
                // themselves.
                int n = jsonbyte.length + 1;
                // big-endian packet length header
                byte[] head = new byte[4];
                // Writes the most significant byte first: for n = 300 the header is 0, 0, 1, 44.
                for (int i = 3; i >= 0; i--) {
                    head[Math.abs(i - 3)] = (byte) (n >> (i * 8));
                }
                byte[] outbuffer = new byte[n + 4];
                System.arraycopy(head, 0, outbuffer, 0, 4);
                outbuffer[4] = cmdGet;
                System.arraycopy(jsonbyte, 0, outbuffer, 5, jsonbyte.length);
                DataOutputStream out = new DataOutputStream(socket
                        .getOutputStream());
                out.write(outbuffer);
                // Only the five header bytes are read with readFully; the payload follows on the
                // same stream.
                byte[] headbuffer = new byte[5];
                DataInputStream in = new DataInputStream(socket.getInputStream());
                in.readFully(headbuffer);
                // A reply whose command byte differs from cmdGet sets status 1, and nothing is
                // saved or deleted.
                if (headbuffer[4] == cmdGet) {
                    int len = ((headbuffer[0] & 0xFF) << 24)
                            | ((headbuffer[1] & 0xFF) << 16)
                            | ((headbuffer[2] & 0xFF) << 8)
                            | (headbuffer[3] & 0xFF) - 1;
                    byte[] data = new byte[len];
                    byte[] buffer = new byte[4096];
                    int readlen = 0;
                    int result;
                    // Copies each chunk of up to 4096 bytes into data at the running offset, and
                    // stops once readlen equals len or the stream ends.
                    while ((result = in.read(buffer)) != -1) {
                        System.arraycopy(buffer, 0, data, readlen, result);
                        readlen = readlen + result;
                        if (readlen == len) {
                            break;
                        }
                    }
                    // Voice data (cmdGet 3) goes under Constants.CHAT_PATH and photos under
                    // Constants.IMG_PATH. The folder is created when missing, and each file gets a
                    // new random UUID name.
                    String filePath = null;
                    if (cmdGet == 3) {
                        File dir = new File(Constants.CHAT_PATH);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        filePath = Constants.CHAT_PATH + "/"
                                + UUID.randomUUID().toString();
                    } else {
                        File dir = new File(Constants.IMG_PATH);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        filePath = Constants.IMG_PATH + "/"
                                + UUID.randomUUID().toString();
                    }
                    FileOutputStream fos = new FileOutputStream(filePath);
                    try {
                        fos.write(data);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // From here msg.content holds the local path instead of the server id, and
                    // only voice files get a duration from getDuration.
                    msg.content = filePath;
                    msg.status = 2;
                    if (cmdGet == 3) {
                        msg.duration = getDuration(filePath);
                    }
                    // Reuses the request buffer with only the command byte changed, so the delete
                    // carries the same userkey, userid and msgid.
                    outbuffer[4] = cmdDel;
                    out.write(outbuffer);
                } else {
                    msg.status = 1;
                }
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
                msg.status = 1;
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached after both the success path and the caught-failure path, so the handler gets
            // one GET_VOICE message per run, with msg.status 2 or 1.
            message.obj = msg;
            message.what = ChatActivity.GET_VOICE;
            message.sendToTarget();
        }

        /**
         * Variant used by run. The request is the command byte followed by the JSON, and any
         * framing is left to SocketStack.send and SocketStack.receive. The first byte of the reply
         * is compared with cmdGet.
         */
        private void getVoiceSecret() {
            AppDefault appDeafult = new AppDefault();
            Socket socket = null;
            try {
                // The port comes from SocketAddressSwitcher.port, read from the same server_config
                // file and passed MyConstants.PORT_BINARY; the read timeout is 15 seconds.
                socket = new Socket(DnsUtil.getAddress(ip), new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir() + "/server_config").port(MyConstants.PORT_BINARY));
                socket.setSoTimeout(15 * 1000);
                String json = new JSONObject().put("userkey", appDeafult.getUserkey())
                        .put("userid", appDeafult.getUserid())
                        .put("msgid", msg.content).toString();
                // For a 40-byte JSON body the buffer is 41 bytes: cmdGet at index 0 and the JSON
                // from index 1.
                byte[] indata = json.getBytes();
                byte[] buffer = new byte[indata.length + 1];
                buffer[0] = cmdGet;
                System.arraycopy(indata, 0, buffer, 1, indata.length);
                SocketStack.send(socket, buffer);
                byte[] outdata = SocketStack.receive(socket);

                // An empty reply throws on outdata[0] and lands in the catch with status 1, just
                // like a mismatched command byte.
                if (outdata[0] == cmdGet) {
                    String filePath = null;
                    if (cmdGet == 3) {
                        File dir = new File(Constants.CHAT_PATH);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        filePath = Constants.CHAT_PATH + "/"
                                + UUID.randomUUID().toString();
                    } else {
                        File dir = new File(Constants.IMG_PATH);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        filePath = Constants.IMG_PATH + "/"
                                + UUID.randomUUID().toString();
                    }
                    FileOutputStream fos = new FileOutputStream(filePath);
                    try {
                        // Skips the command byte at index 0 and writes the remaining length - 1
                        // bytes as the file content.
                        fos.write(outdata, 1, outdata.length - 1);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    msg.content = filePath;
                    msg.status = 2;
                    if (cmdGet == 3) {
                        msg.duration = getDuration(filePath);
                    }
                    // Sends the same request again with only the first byte changed to cmdDel, so
                    // the delete names the same msgid; its reply is not read.
                    buffer[0] = cmdDel;
                    SocketStack.send(socket, buffer);
                } else {
                    msg.status = 1;
                }
                // The socket is closed here and again in finally; closing an already closed Socket
                // has no effect, and the close in finally covers the exception path.
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
                msg.status = 1;
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            message.obj = msg;
            message.what = ChatActivity.GET_VOICE;
            message.sendToTarget();
        }

    }

    /**
     * Uploads the local file at msg.content to the terminal in msg.to, tagged with msg.time. It
     * then reports SEND_VOICE to the handler, with msg.status 2 and a duration on success, or
     * status 1 on failure.
     */
    static class SendVoiceRunnable implements Runnable {
        private ChatMsg msg;
        private Message message;
        private String ip;

        public SendVoiceRunnable(ChatMsg msg, Message message, String ip) {
            super();
            this.message = message;
            this.msg = msg;
            this.ip = ip;
        }

        @Override
        public void run() {
            // Uses the upload through SocketStack; sendToServerNormal frames the packet by hand.
            sendToServerSecret();
        }

        /**
         * Hand-framed upload: a four-byte total length, command byte 4, a four-byte JSON length,
         * the JSON and then the whole file, with both lengths written most significant byte first.
         */
        @SuppressWarnings("unused")
        private void sendToServerNormal() {
            AppDefault appDeafult = new AppDefault();
            Socket socket = null;
            try {
                socket = new Socket(DnsUtil.getAddress(ip), MyConstants.PORT_BINARY);
                socket.setSoTimeout(15 * 1000);
                String json = new JSONObject().put("userkey", appDeafult.getUserkey())
                        .put("userid", appDeafult.getUserid())
                        .put("terminalid", msg.to)
                        .put("time", msg.time).toString();
                byte[] jsonBytes = json.getBytes();
                File file = new File(msg.content);
                // The total counts the command byte, the JSON length field, the JSON and the file,
                // but not the four total-length bytes. For 50 bytes of JSON and a 1000-byte file
                // it is 1055, and 1059 bytes go out in all.
                int packegelen = jsonBytes.length + 1 + 4 + (int) file.length();
                byte[] packagelenByte = new byte[4];
                byte[] headbyte = new byte[4];
                byte[] filebyte = new byte[(int) file.length()];
                // Both loops write the most significant byte first, like the header in
                // getVoiceNormal.
                for (int i = 3; i >= 0; i--) {
                    packagelenByte[Math.abs(i - 3)] = (byte) (packegelen >> (i * 8));
                }
                for (int i = 3; i >= 0; i--) {
                    headbyte[Math.abs(i - 3)] = (byte) (jsonBytes.length >> (i * 8));
                }
                FileInputStream fis = new FileInputStream(file);
                try {
                    // readFully either fills filebyte exactly or throws, and that exception ends
                    // in status 1.
                    new DataInputStream(fis).readFully(filebyte);
                } finally {
                    fis.close();
                }
                // Holds 4 + 1 + 4 + the JSON bytes, and the file is written separately after it;
                // with 50 bytes of JSON this buffer is 59 bytes.
                byte[] buffer = new byte[jsonBytes.length + 9];
                System.arraycopy(packagelenByte, 0, buffer, 0, 4);
                buffer[4] = 4;
                System.arraycopy(headbyte, 0, buffer, 5, 4);
                System.arraycopy(jsonBytes, 0, buffer, 9, jsonBytes.length);
                DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                dos.write(buffer);
                dos.write(filebyte);
                byte[] serverBuffer = new byte[5];
                DataInputStream dis = new DataInputStream(socket.getInputStream());
                // Only the five-byte reply header is read, and the socket is closed before the
                // result is checked.
                dis.readFully(serverBuffer);
                socket.close();
                // Success is judged only by command byte 4 coming back in the fifth header byte.
                if (serverBuffer[4] == 4) {
                    msg.status = 2;
                    msg.duration = getDuration(msg.content);

                } else {
                    msg.status = 1;

                }

            } catch (Exception e) {
                e.printStackTrace();
                msg.status = 1;
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            message.obj = msg;
            message.what = ChatActivity.SEND_VOICE;
            message.sendToTarget();
        }

        /**
         * Upload used by run. It builds one buffer of command byte 4, the four bytes from
         * IOUtil.wrapInt for the JSON length, the JSON and the file, and hands it to
         * SocketStack.send. The first byte of the reply must be 4 for success.
         */
        private void sendToServerSecret() {
            AppDefault appDeafult = new AppDefault();
            Socket socket = null;
            try {
                // Same port lookup as getVoiceSecret, with a 15-second read timeout.
                socket = new Socket(DnsUtil.getAddress(ip), new SocketAddressSwitcher(MyApplication.getInstance().getFilesDir() + "/server_config").port(MyConstants.PORT_BINARY));
                socket.setSoTimeout(15 * 1000);
                String json = new JSONObject().put("userkey", appDeafult.getUserkey())
                        .put("userid", appDeafult.getUserid())
                        .put("terminalid", msg.to)
                        .put("time", msg.time).toString();
                byte[] jsonBytes = json.getBytes();
                File file = new File(msg.content);
                int fileLength = (int) file.length();
                int packegelen = jsonBytes.length + 1 + 4 + fileLength;
                byte[] jsonBytesLenth = IOUtil.wrapInt(jsonBytes.length);
                // Okio reads the whole file into memory, and the source is closed in finally even
                // if the read fails.
                BufferedSource fileSource = Okio.buffer(Okio.source(file));
                byte[] filebyte;
                try {
                    filebyte = fileSource.readByteArray();
                } finally {
                    fileSource.close();
                }
                // packet: command byte, json length, json, file content
                byte[] buffer = new byte[packegelen];
                // With 50 bytes of JSON and a 1000-byte file the buffer is 1055 bytes: the command
                // at 0, the length at 1-4, the JSON at 5-54 and the file from 55.
                buffer[0] = 4;
                System.arraycopy(jsonBytesLenth, 0, buffer, 1, 4);
                System.arraycopy(jsonBytes, 0, buffer, 5, jsonBytes.length);
                System.arraycopy(filebyte, 0, buffer, jsonBytes.length + 5, fileLength);
                // Any framing is left to SocketStack.send, and the reply from SocketStack.receive
                // is checked only at index 0.
                SocketStack.send(socket, buffer);
                byte[] serverBuffer = SocketStack.receive(socket);
                socket.close();
                // An empty reply throws here and is caught as a failure. On success the duration
                // is measured from the local file, which is still at msg.content.
                if (serverBuffer[0] == 4) {
                    msg.status = 2;
                    msg.duration = getDuration(msg.content);

                } else {
                    msg.status = 1;

                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.status = 1;
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Whether the upload worked or an exception was caught, the same ChatMsg goes back to
            // the handler as a SEND_VOICE message.
            message.obj = msg;
            message.what = ChatActivity.SEND_VOICE;
            message.sendToTarget();
        }

    }

}
