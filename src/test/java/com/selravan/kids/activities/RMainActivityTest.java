/*
 * Exercises RMainActivity_ after a seeded login: the header watch, the list of other watches, the
 * last fix, calling, steps, deletion, refresh, navigation, back-to-exit, the account without
 * watches, work mode, fence names and unread counts. Server-side changes go through
 * server.state(), and the screen is nudged by posting StringMessage codes on EventBus or by
 * running an intent service by hand. Because the screen updates asynchronously, most checks poll
 * with waitFor instead of asserting at once. Login, text, marker, watchOf, follow and runService
 * are inherited from MainScreenTestBase.
 */
package com.selravan.kids.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.selravan.kids.R;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.CmdIntentService;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.config.TerminalConfig;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.network.socket.response.TerminalConfigResult;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RMainActivity_, reached from the launcher's login screen (NewLoginActivity). */
public class RMainActivityTest extends MainScreenTestBase {

    /** Opens the watch list and taps its row (the list holds the watches not shown). */
    private void switchTo(RMainActivity_ main, int row) {
        main.findViewById(R.id.all_terminals_btn).performClick();
        // Pending main-looper work runs first, so the list has laid out its rows before getChildAt
        // reads them.
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        View child = list.getChildAt(row);
        // Aims at the row's centre; for example, a row with top 0 and height 120 gets y = 60, so
        // the touch lands inside whatever the row's size.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, form a tap that the RecyclerView
        // delivers to the row under it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Builds the expected time text from four digits: "0830" gives "08", the hour label, "30" and
     * then the minute label.
     */
    private static String time(RMainActivity_ main, String hhmm) {
        return hhmm.substring(0, 2) + main.getString(R.string.main_hour) + hhmm.substring(2) + main.getString(R.string.main_minute);
    }

    @Test
    public void afterLoginShowsTheWatchesAndTheSelectedOnesDataFromTheServer() {
        RMainActivity_ main = logInToRMain();
        assertEquals("Tom", text(main, R.id.terminal_name_tv));
        String icon = new UserTerminalDefault("30001").getIconPath();
        // The header's first image must be the icon stored for link 30001, and that file must
        // exist with content.
        assertEquals(icon, main.imageList.get(0).imagePath);
        assertTrue(new File(icon).length() > 0);
        main.findViewById(R.id.all_terminals_btn).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Only Amy is listed because Tom is the watch in the header.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Amy", text(main, R.id.name_tv));
        // time and battery of the last fix, the address from the server's geocode, auto mode
        assertEquals(time(main, "0830"), text(main, R.id.time_tv));
        assertEquals("80%", text(main, R.id.battery_tv));
        assertEquals("School gate", text(main, R.id.address_tv));
        // Address shown with the manual and power-off panels hidden is the auto-mode layout.
        assertTrue(main.findViewById(R.id.address_tv).isShown());
        assertFalse(main.findViewById(R.id.manual_tv).isShown());
        assertFalse(main.findViewById(R.id.power_off_ll).isShown());
        assertEquals(new LatLng(22.543099, 114.057868), marker(main.googleMap));
    }

    @Test
    public void switchingWatchShowsItsOwnData() {
        RMainActivity_ main = logInToRMain();
        switchTo(main, 0);
        assertEquals("Amy", text(main, R.id.terminal_name_tv));
        // After a switch, the address and steps arrive later, so both are awaited before the
        // immediate checks on battery, time and marker.
        waitFor(() -> "Home".equals(text(main, R.id.address_tv)) && "1200".equals(text(main, R.id.pedometer_tv)));
        assertEquals("45%", text(main, R.id.battery_tv));
        assertEquals(time(main, "0835"), text(main, R.id.time_tv));
        assertEquals(new LatLng(22.547, 114.0859), marker(main.googleMap));
    }

    @Test
    public void callingTheWatchOpensTheDialerWithAreaCodeAndNumber() {
        RMainActivity_ main = logInToRMain();
        main.findViewById(R.id.dial_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the bare number; the dial intent carries it with the "+86" prefix, and
        // the dialog must close after the call button.
        assertEquals("13900000001", ((TextView) dialog.findViewById(R.id.dial_number_tv)).getText().toString());
        dialog.findViewById(R.id.dial_call_btn).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+8613900000001", dial.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stepsOfTodayShowAndOpenThePedometerOfTheWatch() {
        RMainActivity_ main = logInToRMain();
        // The step count arrives asynchronously, so it is awaited before the click; the pedometer
        // screen must receive the same watch, 20001, and the same count.
        waitFor(() -> "3580".equals(text(main, R.id.pedometer_tv)));
        main.findViewById(R.id.pedometer_ll).performClick();
        RPedometerActivity_ pedometer = follow(main, RPedometerActivity_.class);
        assertEquals("20001", pedometer.getTerminal().terminalid);
        assertEquals("3580", text(pedometer, R.id.pedometer_steps_tv));
    }

    @Test
    public void longPressDeletesTheWatchOnTheAppAndTheServer() {
        RMainActivity_ main = logInToRMain();
        // Tom has a second watcher: the server refuses, nothing changes
        main.findViewById(R.id.header_iv).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        waitFor(() -> main.getString(R.string.delete_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The link between user 10001 and watch 20001 must still exist after the refused delete.
        assertNotNull(server.state().userTerminal("10001", "20001"));

        // Removing link 30003 takes away the second watcher, so the repeated long press must now
        // succeed and remove the user's link on the server.
        server.state().list("userterminals").remove(server.state().userTerminal("30003"));
        main.findViewById(R.id.header_iv).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        waitFor(() -> main.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.state().userTerminal("10001", "20001"));
        // The watch list is reloaded by running the init service by hand; the waits then require
        // one watch, Amy in the header, and a single marker at her fix.
        runService(InitContextIntentService.class);
        waitFor(() -> main.mTerminals.size() == 1);
        assertEquals("Amy", text(main, R.id.terminal_name_tv));
        waitFor(() -> main.googleMap.getMarkers().size() == 1 && new LatLng(22.547, 114.0859).equals(marker(main.googleMap)));
    }

    @Test
    public void refreshReloadsTheWatchesFromTheServer() {
        RMainActivity_ main = logInToRMain();
        // Renames the watch only on the server, so the new name can appear only after a reload.
        server.state().userTerminal("30001").getAsJsonObject("info").addProperty("name", "Tommy");
        // Posting "1" must show progress at once; the new name appears only after the init service
        // has run and progress has cleared.
        EventBus.getDefault().post(new StringMessage("1"));
        assertTrue(main.isProgressShow());
        runService(InitContextIntentService.class);
        waitFor(() -> !main.isProgressShow());
        assertEquals("Tommy", text(main, R.id.terminal_name_tv));
    }

    @Test
    public void eachButtonOpensItsScreenForTheSelectedWatch() {
        RMainActivity_ main = logInToRMain();
        switchTo(main, 0);
        // ids and screens are paired by index; every started screen must carry watch 20002, the
        // one picked by switchTo, not the first watch.
        int[] ids = {R.id.control_btn, R.id.header_iv, R.id.time_btn, R.id.chat_btn, R.id.heart_rate_btn_iv, R.id.app_setting_btn};
        Class<?>[] screens = {TerminalSettingActivity_.class, TerminalInfoActivity_.class, FamilyActivity.class,
                ChatActivity.class, HeartRateActivity_.class, AppSettingActivity_.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("20002", watchOf(next));
        }
        // The map screen is reached by clicking the map fragment's view rather than a button.
        main.mapFragment.getView().performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(GMapActivity_.class.getName(), map.getComponent().getClassName());
        assertEquals("20002", watchOf(map));
    }

    @Test
    public void backTwiceLeaves() {
        RMainActivity_ main = logInToRMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // a phone's clock has run since boot
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
        // A press 3 s after the first must not finish the screen, so the exit window is shorter
        // than that; this press then acts as a new first press, which the immediate third press
        // completes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // at once: the screen's background polls may move the clock, but not within this gap
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withNoWatchTheAddWatchScreenIsOffered() {
        // Drops every link of user 10001 through the iterator, so the list can be changed while it
        // is walked.
        for (Iterator<JsonElement> it = server.state().list("userterminals").iterator(); it.hasNext(); ) {
            if ("10001".equals(it.next().getAsJsonObject().get("userid").getAsString())) it.remove();
        }
        // Logging in after the change leaves the account with no watch; the screen must open
        // AddWatchCidActivity_ at once and again from the dial button, and show an empty name.
        RMainActivity_ main = logIn(launcher(), RMainActivity_.class);
        assertEquals(AddWatchCidActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.dial_btn).performClick();
        assertEquals(AddWatchCidActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", text(main, R.id.terminal_name_tv));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void workmodeDecidesBetweenPositionAndManualPanel() {
        // Of these samples, only "3@10" counts as auto location; null and the empty string must be
        // answered without failing.
        assertFalse(TerminalConfig.isAudoLocationMode(null));
        assertFalse(TerminalConfig.isAudoLocationMode(""));
        assertFalse(TerminalConfig.isAudoLocationMode("0@0"));
        assertFalse(TerminalConfig.isAudoLocationMode("4@0"));
        assertTrue(TerminalConfig.isAudoLocationMode("3@10"));
        RMainActivity_ main = logInToRMain();
        // power saving set on the location mode screen, which posts "19"
        TerminalDefault watch = new TerminalDefault("20001");
        // The work mode is changed only in the local config; posting "19" makes the screen apply
        // it, and manual mode hides the marker, the steps and the address.
        TerminalConfigResult.Data config = watch.getConfig();
        config.workmode = "4@0";
        watch.setConfig(config);
        EventBus.getDefault().post(new StringMessage("19"));
        waitFor(() -> main.findViewById(R.id.manual_tv).isShown());
        assertTrue(main.googleMap.getMarkers().isEmpty());
        assertFalse(main.findViewById(R.id.pedometer_ll).isShown());
        assertFalse(main.findViewById(R.id.address_tv).isShown());
    }

    @Test
    public void fenceNameFeedShowsTheNewestFenceTheServerStillLists() {
        // Stored ids that the server does not list, here 40999, must be dropped while the rest
        // keep their order; the name then shown is School, of fence 40001.
        new TerminalDefault("20001").setFencingIds(Arrays.asList("40002", "40001", "40999"));
        RMainActivity_ main = logIn(launcher(), RMainActivity_.class);
        waitFor(() -> "School".equals(text(main, R.id.address_or_mode_tv)) && main.findViewById(R.id.address_or_mode_tv).isShown());
        // The fence name takes the address slot, so the address view is hidden.
        assertFalse(main.findViewById(R.id.address_tv).isShown());
        assertEquals(Arrays.asList("40002", "40001"), new TerminalDefault("20001").getFencingIds());

        // the school fence is deleted on the server; a fence push restarts the feed ("17")
        server.state().list("fences").remove(server.state().find("fences", "fencingid", "40001"));
        EventBus.getDefault().post(new StringMessage("17", "20001"));
        // With 40001 deleted, the feed moves to the remaining fence, Home, and the stored list
        // shrinks to that one id.
        waitFor(() -> "Home".equals(text(main, R.id.address_or_mode_tv)));
        assertEquals(Arrays.asList("40002"), new TerminalDefault("20001").getFencingIds());
    }

    @Test
    public void unreadCountsAddNoticesAndChatOfTheShownWatch() {
        RMainActivity_ main = logInToRMain();
        assertFalse(main.findViewById(R.id.chat_red_point).isShown());
        // Three notice rows are inserted: one marked read, and one for the other watch. They are
        // written before the service run whose "6" refreshes the badge.
        notice("20001", 0);
        notice("20001", 1);
        notice("20002", 0);
        // the position feed fetches the watches' messages; the service posts "6"
        runService(CmdIntentService.class);
        waitFor(() -> main.findViewById(R.id.chat_red_point).isShown());
        assertEquals("3", text(main, R.id.chat_red_point));
        // 97 more unread notices lift the count to at least 100, and posting "5" recounts; any
        // count over 99 must show as "99+".
        for (int i = 0; i < 97; i++) notice("20001", 0);
        EventBus.getDefault().post(new StringMessage("5"));
        assertEquals("99+", text(main, R.id.chat_red_point));
    }

    /**
     * Writes one notice for user 10001 and the given watch through MyContentProvider's SOSMSG_URI,
     * with isread as passed.
     */
    private void notice(String terminalid, int isread) {
        ContentValues values = new ContentValues();
        values.put("userid", "10001");
        values.put("terminalid", terminalid);
        values.put("isread", isread);
        app.getContentResolver().insert(MyContentProvider.SOSMSG_URI, values);
    }
}
