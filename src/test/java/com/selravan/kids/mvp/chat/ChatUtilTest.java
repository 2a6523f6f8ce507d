/*
 * Checks the chat rules behind the list and the badges, using messages saved through ChatUtil into
 * the app's content provider. Paging reads fixed-size windows back from the newest message and
 * returns each page oldest first. Day labels distinguish today, yesterday and older days.
 * DBUtils.queryMsgCount fills a terminal's unread chat and notice counts for the current user
 * only.
 */
package com.selravan.kids.mvp.chat;

import android.content.ContentValues;

import com.selravan.kids.R;
import com.selravan.kids.activities.ChatTestBase;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.component.DBUtils;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.network.socket.response.TerminallistResult.Terminal;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the chat list and the badges rest on: paging, day labels, unread counts. */
public class ChatUtilTest extends ChatTestBase {
    /**
     * One day in milliseconds, used to step labels back by whole days.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Taken once, so every saved message and every label check is measured from the same instant.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Status is fixed at 2 and the content is made unique from the time, so rows never look
     * identical.
     */
    private void save(String from, String to, long time, int isread) {
        ChatMsg msg = new ChatMsg();
        msg.from = from;
        msg.to = to;
        msg.time = time;
        msg.content = "m" + time;
        msg.isread = isread;
        msg.status = 2;
        ChatUtil.saveMsg(msg, app.getContentResolver());
    }

    @Test
    public void pagesGoBackFromTheNewestWithTheirStoredTimes() {
        // 25 messages alternate direction one minute apart: i=0 sits at now−25 min and i=24 at
        // now−1 min. The extra message to another watch must never appear in these results.
        for (int i = 0; i < 25; i++) {
            save(i % 2 == 0 ? "10001" : "20001", i % 2 == 0 ? "20001" : "10001", now - (25 - i) * 60000L, 1);
        }
        save("10001", "20002", now, 1);
        // Offset 0 returns the newest 20 (i=5..24), and offset PAGE returns the remaining 5
        // (i=0..4).
        List<ChatMsg> newest = ChatUtil.queryMsg("10001", "20001", 0, ChatViewController.PAGE, app);
        List<ChatMsg> older = ChatUtil.queryMsg("10001", "20001", ChatViewController.PAGE, ChatViewController.PAGE, app);
        assertEquals(20, newest.size());
        assertEquals(5, older.size());
        // oldest first within a page
        assertEquals((now - 60000L) / 1000, newest.get(19).stime / 1000);
        // The first item of the newest page is i=5, at now−20 min; times are compared in whole
        // seconds.
        assertEquals((now - 20 * 60000L) / 1000, newest.get(0).time / 1000);
        assertEquals((now - 25 * 60000L) / 1000, older.get(0).stime / 1000);
        // the rows after a known one, as a new message brings them
        List<ChatMsg> after = ChatUtil.queryMsg("20001", "10001", newest.get(18)._id, app);
        assertEquals(1, after.size());
        assertEquals((now - 60000L) / 1000, after.get(0).stime / 1000);
    }

    @Test
    public void dayLabelsTellTodayAndYesterdayFromOlderDays() {
        String yesterday = app.getString(R.string.chat_yesterday);
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        // Today shows only HH:mm; one day back adds the yesterday label and a space. Two days back
        // has no yesterday label but still ends in HH:mm.
        assertEquals(clock.format(now), ChatViewController.getDisplayTime(app, now));
        assertEquals(yesterday + " " + clock.format(now - DAY), ChatViewController.getDisplayTime(app, now - DAY));
        String twoDays = ChatViewController.getDisplayTime(app, now - 2 * DAY);
        assertFalse(twoDays.startsWith(yesterday));
        assertEquals(clock.format(now - 2 * DAY), twoDays.substring(twoDays.length() - 5));
        assertFalse(ChatUtil.isYestory(now));
    }

    @Test
    public void unreadCountsAreThoseOfTheUserAndTheWatch() {
        // The counts below are taken for this user, so rows for user 10002 are left out.
        new AppDefault().setUserid("10001");
        save("20001", "10001", now, 0);
        save("20001", "10001", now, 1);
        save("20002", "10001", now, 0);
        notice("10001", "20001", 0);
        notice("10001", "20001", 1);
        notice("10002", "20001", 0);
        notice("10001", "20002", 0);
        Terminal tom = new Terminal();
        tom.terminalid = "20001";
        // chatCount 1: the only unread message from this watch to this user. msgCount 1: the only
        // unread SOS notice of this user for this watch.
        DBUtils.queryMsgCount(app, tom);
        assertEquals(1, tom.chatCount);
        assertEquals(1, tom.msgCount);
    }

    /**
     * Inserts a row into the SOS table; only the user, terminal and read flag are set.
     */
    private void notice(String userid, String terminalid, int isread) {
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("terminalid", terminalid);
        values.put("isread", isread);
        app.getContentResolver().insert(MyContentProvider.SOSMSG_URI, values);
    }
}
