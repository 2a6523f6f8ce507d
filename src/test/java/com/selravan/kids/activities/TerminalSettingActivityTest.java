/*
 * Exercises the watch settings screen against the test server's state. Tests change the terminal's
 * config or location JSON, then drive rows, confirmation dialogs and the title-bar popup.
 * Afterwards they poll the server for queued watch commands, location status changes or deleted
 * records. The seeded account can restart, power off and factory-reset the watch, while a second
 * member is refused with toasts and nothing is sent. Sub-screens for time sync, volume and detach
 * notices are followed from their rows. Results arrive asynchronously, so checks poll with waitFor
 * instead of asserting right after a click.
 */
package com.selravan.kids.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selravan.kids.R;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.mvp.map.RealSleepShadow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch settings of 20001, opened from the main screen's control button. */
@Config(shadows = RealSleepShadow.class)
public class TerminalSettingActivityTest extends MainScreenTestBase {

    /**
     * Tests write to this object before opening the screen and later read what the screen saved,
     * so both directions go through the same server record.
     */
    private JsonObject config() {
        return server.state().terminal("20001").getAsJsonObject("config");
    }

    /**
     * Its status field starts at 1 in these tests and reads 2 once the watch has been powered off.
     */
    private JsonObject fix() {
        return server.state().terminal("20001").getAsJsonObject("location");
    }

    /**
     * Flattens each queued command to "terminalid command", so a test can check for a line such as
     * "20001 restart".
     */
    private List<String> sentToWatch() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : server.state().list("watchcommands")) {
            out.add(e.getAsJsonObject().get("terminalid").getAsString() + " " + e.getAsJsonObject().get("command").getAsString());
        }
        return out;
    }

    /**
     * A null user means the seeded login; any other name logs in with the shared test password.
     * Either way the settings screen is reached from the main screen's control button.
     */
    private TerminalSettingActivity_ open(String user) {
        if (user == null) {
            loginSeeded();
        } else {
            login(user, "123456", "");
        }
        RMainActivity_ main = open(RMainActivity_.class, new Intent(app, RMainActivity_.class));
        main.findViewById(R.id.control_btn).performClick();
        TerminalSettingActivity_ a = follow(main, TerminalSettingActivity_.class);
        assertEquals("20001", a.getTerminal().terminalid);
        return a;
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
    }

    /**
     * Factory reset sits in the title bar's popup, so the right icon opens the popup window and
     * its reset row is clicked.
     */
    private void factoryReset(TerminalSettingActivity a) {
        a.findViewById(R.id.set_title_bar_right_iv).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_reset_rl).performClick();
    }

    @Test
    public void ownerRestartsFindsAndPowersOffTheWatch() {
        TerminalSettingActivity_ a = open(null);
        // The restart row shows here because the seeded config allows it; rowsFollowTheWatchConfig
        // hides it with reboot 0.
        assertEquals(View.VISIBLE, a.findViewById(R.id.power_reset_rl).getVisibility());
        a.findViewById(R.id.power_reset_rl).performClick();
        confirm();
        waitFor(() -> sentToWatch().contains("20001 restart"));
        a.findViewById(R.id.search_rl).performClick();
        confirm();
        waitFor(() -> sentToWatch().contains("20001 ring to be found"));
        // This button is the power-off row: after confirming, the location status turns to 2.
        a.findViewById(R.id.call_map_btn).performClick();
        confirm();
        waitFor(() -> fix().get("status").getAsInt() == 2);
    }

    @Test
    public void ownerSchedulesPowerOffOrPowersOffNow() {
        // With schpower 2, the power-off button opens a time-picker dialog offering a schedule or
        // an immediate power-off instead of a plain confirmation.
        config().addProperty("schpower", 2);
        TerminalSettingActivity_ a = open(null);
        a.findViewById(R.id.call_map_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker time = d.findViewById(R.id.power_off_time_picker);
        time.setCurrentHour(21);
        time.setCurrentMinute(5);
        d.findViewById(R.id.power_off_schedule_btn).performClick();
        waitFor(() -> config().has("schpowerparam"));
        // The time is saved zero-padded as "21:05". Scheduling does not power the watch off, so
        // the status stays 1.
        assertEquals("21:05", config().get("schpowerparam").getAsString());
        assertEquals(1, fix().get("status").getAsInt());
        a.findViewById(R.id.call_map_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.power_off_now_btn).performClick();
        waitFor(() -> fix().get("status").getAsInt() == 2);
    }

    @Test
    public void ownerFactoryResetClearsTheWatchDataAndCloses() {
        TerminalSettingActivity_ a = open(null);
        assertTrue(!server.state().findAll("tracks", "terminalid", "20001").isEmpty());
        factoryReset(a);
        // The reset asks for confirmation twice before anything is deleted.
        confirm();
        confirm();
        waitFor(a::isFinishing);
        assertTrue(server.state().findAll("tracks", "terminalid", "20001").isEmpty());
        assertTrue(server.state().findAll("steps", "terminalid", "20001").isEmpty());
        // The other watch's tracks survive, so the reset clears only this terminal's data.
        assertTrue(!server.state().findAll("tracks", "terminalid", "20002").isEmpty());
    }

    @Test
    public void anotherMemberIsRefusedAndNothingIsSent() {
        TerminalSettingActivity_ a = open("parent2@mail.test");
        a.findViewById(R.id.power_reset_rl).performClick();
        assertEquals(a.getString(R.string.only_admin_can_reset), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.call_map_btn).performClick();
        assertEquals(a.getString(R.string.only_admin_can_shutdown), ShadowToast.getTextOfLatestToast());
        factoryReset(a);
        assertEquals(a.getString(R.string.only_admin_can_clearup), ShadowToast.getTextOfLatestToast());
        // Exactly three toasts, one per refusal, so no other step showed one.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(sentToWatch().isEmpty());
        assertEquals(1, fix().get("status").getAsInt());
        assertTrue(!server.state().findAll("tracks", "terminalid", "20001").isEmpty());
    }

    @Test
    public void rowsFollowTheWatchConfig() {
        // Setting reboot to 0 hides the restart row. The detach row is also hidden here; the
        // detach test shows it with antioff 1.
        config().addProperty("reboot", 0);
        TerminalSettingActivity_ a = open(null);
        assertEquals(View.GONE, a.findViewById(R.id.power_reset_rl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.detach_rl).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_watch_time_rl).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.alarm_rl).getVisibility());
    }

    /**
     * Asserting the indicator right after the click proves a sync request was sent before waiting
     * for it to end.
     */
    private SetWatchTimeActivity syncTime() {
        TerminalSettingActivity_ a = open(null);
        a.findViewById(R.id.set_watch_time_rl).performClick();
        SetWatchTimeActivity s = follow(a, SetWatchTimeActivity.class);
        s.findViewById(R.id.sync_time_btn).performClick();
        assertTrue(s.isProgressShow());
        waitFor(() -> !s.isProgressShow());
        return s;
    }

    @Test
    public void setTheWatchTime() {
        SetWatchTimeActivity s = syncTime();
        assertEquals(s.getString(R.string.sync_time_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setTimeOfAPoweredOffWatchSaysSo() {
        fix().addProperty("status", 2);
        syncTime();
        // This toast is a literal string from the response, not a string resource.
        assertEquals("已关机", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watchVolumeIsShownChangedAndRefusedWhenTheWatchIsOff() {
        TerminalSettingActivity_ a = open(null);
        // Set after the settings screen opens but before the volume screen loads, so its first
        // read must show 7.
        config().addProperty("call_vol", 7);
        a.findViewById(R.id.volume_rl).performClick();
        WatchVolumeActivity v = follow(a, WatchVolumeActivity.class);
        SeekBar call = v.findViewById(R.id.call_vol_sb);
        waitFor(() -> call.getProgress() == 7);
        call.setProgress(3);
        ((SeekBar) v.findViewById(R.id.ring_vol_sb)).setProgress(8);
        v.findViewById(R.id.volume_save_btn).performClick();
        waitFor(() -> !v.isProgressShow());
        assertEquals(v.getString(R.string.volume_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(3, config().get("call_vol").getAsInt());
        assertEquals(8, config().get("ring_vol").getAsInt());
        close(v);
        a.findViewById(R.id.volume_rl).performClick();
        WatchVolumeActivity again = follow(a, WatchVolumeActivity.class);
        waitFor(() -> ((SeekBar) again.findViewById(R.id.ring_vol_sb)).getProgress() == 8);
        // Powering the watch off after the values loaded makes the next save come back refused.
        fix().addProperty("status", 2);
        again.findViewById(R.id.volume_save_btn).performClick();
        waitFor(() -> !again.isProgressShow());
        assertEquals(v.getString(R.string.watch_power_off), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Inserts an unread detach row for user 10001 straight into the local provider.
     */
    private void notice(String terminalid, String time) {
        ContentValues v = new ContentValues();
        v.put("userid", "10001");
        v.put("terminalid", terminalid);
        v.put("isread", 0);
        v.put("isdetached", 1);
        v.put("time", time);
        app.getContentResolver().insert(MyContentProvider.DETACH_NOTICE_URI, v);
    }

    @Test
    public void detachNoticesAreListedNewestFirstAndMarkedRead() {
        config().addProperty("antioff", 1);
        // Dropping the server's list leaves only the rows inserted below, so the count of 2 is
        // exact.
        server.state().data.remove("watchnotices");
        TerminalSettingActivity_ a = open(null);
        Robolectric.setupContentProvider(MyContentProvider.class, "push.com.takit.gpspro");
        notice("20001", "2024-05-01 08:00:00");
        notice("20002", "2024-05-01 08:30:00");
        notice("20001", "2024-05-01 09:00:00");
        assertEquals(View.VISIBLE, a.findViewById(R.id.detach_rl).getVisibility());
        a.findViewById(R.id.detach_rl).performClick();
        DetachNoticeActivity d = follow(a, DetachNoticeActivity.class);
        ListView list = d.findViewById(R.id.detach_notice_listview);
        // Only this watch's two rows are listed, newest first. Each item is the time, a newline,
        // the watch name and two joined string resources.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2024-05-01 09:00:00\nTom" + d.getString(R.string.de) + d.getString(R.string.detach_notice_desc),
                list.getAdapter().getItem(0));
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("2024-05-01 08:00:00\nTom"));
        // Ordering by _id gives insertion order. Opening the list marked both of this watch's rows
        // read and left the other watch's row unread.
        Cursor c = app.getContentResolver().query(MyContentProvider.DETACH_NOTICE_URI, new String[]{"terminalid", "isread"}, null, null, "_id");
        List<String> read = new ArrayList<>();
        while (c.moveToNext()) {
            read.add(c.getString(0) + ":" + c.getInt(1));
        }
        c.close();
        assertEquals("[20001:1, 20002:0, 20001:1]", read.toString());
    }

    @Test
    public void setTimeWithTheServerGoneSaysNoConnection() {
        TerminalSettingActivity_ a = open(null);
        a.findViewById(R.id.set_watch_time_rl).performClick();
        SetWatchTimeActivity s = follow(a, SetWatchTimeActivity.class);
        // Stopping the server only after the screen opened makes the sync request itself fail.
        server.stop();
        s.findViewById(R.id.sync_time_btn).performClick();
        waitFor(() -> !s.isProgressShow());
        assertEquals(s.getString(R.string.app_no_connection), ShadowToast.getTextOfLatestToast());
    }
}
