package com.selravan.kids.component;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.chat.ChatUtil;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.network.socket.response.UserReadResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread counts and records of the local message store (MyContentProvider), per user and watch.
 */
public class DBUtils {
    /**
     * The notice tables whose unread rows make up a watch's msgCount.
     */
    private static final Uri[] NOTICE_URIS = {
            MyContentProvider.AUTHPASS_URI,
            MyContentProvider.AUTHPHONE_URI,
            MyContentProvider.OWNERCHANGE_URI,
            MyContentProvider.KICKUSER_URI,
            MyContentProvider.ISCHAGER_URI,
            MyContentProvider.ISLOWBAT_URI,
            MyContentProvider.PUSHFENCING_URI,
            MyContentProvider.SOSMSG_URI,
            MyContentProvider.DETACH_NOTICE_URI,
    };

    private DBUtils() {
    }

    /**
     * Sets terminal.msgCount (unread notices for the logged-in user) and terminal.chatCount (unread
     * chat messages between the user and the watch).
     */
    public static void queryMsgCount(Context context, TerminallistResult.Terminal terminal) {
        String userid = new AppDefault().getUserid();
        int count = 0;
        for (Uri uri : NOTICE_URIS) {
            count += getMsgCount(context, userid, terminal.terminalid, uri);
        }
        terminal.msgCount = count;
        terminal.chatCount = userid == null ? 0 : ChatUtil.getUnreadMsgCount(context, terminal.terminalid, userid);
    }

    /**
     * Number of unread rows of one notice table for the user and watch.
     */
    public static int getMsgCount(Context context, String userid, String terminalid, Uri uri) {
        if (userid == null || terminalid == null) return 0;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"},
                "userid = ? and terminalid = ? and isread = 0", new String[]{userid, terminalid}, null);
        if (cursor == null) return 0;
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * The unread "removed from the watch" notices for the user and watch, newest first.
     */
    public static List<UserReadResult.KickUser> getKickUserData(ContentResolver resolver, String userid, String terminalid) {
        List<UserReadResult.KickUser> users = new ArrayList<>();
        if (userid == null || terminalid == null) return users;
        Cursor cursor = resolver.query(MyContentProvider.KICKUSER_URI, new String[]{"time"},
                "userid = ? and terminalid = ? and isread = 0", new String[]{userid, terminalid}, "_id desc");
        if (cursor == null) return users;
        try {
            while (cursor.moveToNext()) {
                UserReadResult.KickUser user = new UserReadResult.KickUser();
                user.time = cursor.getString(0);
                users.add(user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }
}
