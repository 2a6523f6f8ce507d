/*
 * Works the alarm list of watch 20001, reached from the main screen through the watch settings
 * screen. Alarms are added and edited in AlarmSettingActivity, and each change is checked in both
 * the server's alarm records and the reloaded list rows. Each row's day mask has one bit per
 * weekday, Sunday as bit 0 up to Saturday as bit 6, so the seeded 31 is bits 0 to 4. The editor
 * and saveNew helpers open the editor directly with a made-up alarm and return the record a save
 * appends. Both require loginSeeded to have run.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.network.socket.response.QueryAlarmResult;
import com.selravan.kids.view.AlarmWheelView;

import org.junit.Test;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarms of watch 20001 (seeded: 7:00 "Get up", Sunday to Thursday = 31, on). */
public class AlarmActivityTest extends MainScreenTestBase {

    /**
     * Follows main screen, then settings, then the alarm list. It returns once the progress
     * indicator is gone, meaning the first load has been handled.
     */
    private AlarmActivity open() {
        loginSeeded();
        RMainActivity_ main = open(RMainActivity_.class, new Intent(app, RMainActivity_.class));
        main.findViewById(R.id.control_btn).performClick();
        TerminalSettingActivity_ settings = follow(main, TerminalSettingActivity_.class);
        settings.findViewById(R.id.alarm_rl).performClick();
        AlarmActivity a = follow(settings, AlarmActivity.class);
        waitFor(() -> !a.isProgressShow());
        return a;
    }

    /**
     * A new row view is built from the adapter each call with no recycled view, so it reflects the
     * data after a reload.
     */
    private static View row(AlarmActivity a, int i) {
        ListView list = a.findViewById(R.id.alarm_listview);
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The short names of those days, in the phone's language. */
    private static String days(int... days) {
        StringBuilder sb = new StringBuilder();
        for (int day : days) {
            sb.append(sb.length() > 0 ? " " : "").append(new DateFormatSymbols().getShortWeekdays()[day]);
        }
        return sb.toString();
    }

    /**
     * The first wheel takes the hour and the second the minute; the item index equals the value,
     * as item 7 for the 7:00 alarm.
     */
    private static void setTime(AlarmSettingActivity s, int hour, int minute) {
        ((AlarmWheelView) s.findViewById(R.id.wheelView_changeMinute)).setCurrentItem(hour);
        ((AlarmWheelView) s.findViewById(R.id.wheelView_changeSecond)).setCurrentItem(minute);
    }

    private static CheckBox box(AlarmSettingActivity s, int id) {
        return s.findViewById(id);
    }

    /** Saves, and hands the editor's answer back to the list, which loads again. */
    private void save(AlarmActivity a, Intent asked, AlarmSettingActivity s) {
        s.findViewById(R.id.save_btn).performClick();
        waitFor(s::isFinishing);
        assertEquals(99, shadowOf(s).getResultCode());
        shadowOf(a).receiveResult(asked, 99, null);
        waitFor(() -> !a.isProgressShow());
    }

    @Test
    public void alarmsAreListedAndANewOneIsSavedAndListed() {
        AlarmActivity a = open();
        View first = row(a, 0);
        assertEquals("7:00", text(first, R.id.alarm_time_tv));
        assertEquals("Get up", text(first, R.id.alarm_item_name_tv));
        assertEquals(days(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY),
                text(first, R.id.alarm_week_tv));
        assertTrue(((CheckBox) first.findViewById(R.id.alarm_open_cb)).isChecked());

        a.findViewById(R.id.alarm_add_btn).performClick();
        Intent asked = shadowOf(a).getNextStartedActivity();
        AlarmSettingActivity s = open(AlarmSettingActivity.class, new Intent(asked));
        // Entered as 6:05 but stored zero-padded as "06:05", while the seeded row shows "7:00".
        setTime(s, 6, 5);
        ((EditText) s.findViewById(R.id.alarm_name_et)).setText("Piano");
        // Saturday is bit 6 (64) and Monday bit 1 (2), so the saved mask is 66.
        box(s, R.id.checkbox_saturday).performClick();
        box(s, R.id.checkbox_monday).performClick();
        save(a, asked, s);

        JsonObject saved = server.state().find("alarms", "name", "Piano");
        assertEquals("06:05", saved.get("time").getAsString());
        assertEquals(66, saved.get("week").getAsInt());
        assertEquals(1, saved.get("isopen").getAsInt());
        assertEquals("20001", saved.get("terminalid").getAsString());
        assertEquals(2, ((ListView) a.findViewById(R.id.alarm_listview)).getAdapter().getCount());
        View added = row(a, 1);
        assertEquals("06:05", text(added, R.id.alarm_time_tv));
        // Days are listed in week order, not in the order they were clicked.
        assertEquals(days(Calendar.MONDAY, Calendar.SATURDAY), text(added, R.id.alarm_week_tv));
    }

    @Test
    public void anAlarmIsEditedAndSwitchedOff() {
        AlarmActivity a = open();
        ListView list = a.findViewById(R.id.alarm_listview);
        // Clicking the first row opens the editor filled from that alarm.
        list.performItemClick(row(a, 0), 0, 0);
        Intent asked = shadowOf(a).getNextStartedActivity();
        AlarmSettingActivity s = open(AlarmSettingActivity.class, new Intent(asked));
        assertEquals("Get up", ((EditText) s.findViewById(R.id.alarm_name_et)).getText().toString());
        assertEquals(7, ((AlarmWheelView) s.findViewById(R.id.wheelView_changeMinute)).getCurrentItem());
        assertTrue(box(s, R.id.checkbox_sunday).isChecked());
        assertTrue(box(s, R.id.checkbox_thursday).isChecked());
        assertFalse(box(s, R.id.checkbox_firday).isChecked());
        setTime(s, 8, 15);
        ((EditText) s.findViewById(R.id.alarm_name_et)).setText("School");
        // Unchecking Sunday clears bit 0: 31 - 1 = 30.
        box(s, R.id.checkbox_sunday).performClick();
        save(a, asked, s);

        // 43001 is the seeded alarm's id.
        JsonObject alarm = server.state().find("alarms", "alarmid", "43001");
        assertEquals("08:15", alarm.get("time").getAsString());
        assertEquals("School", alarm.get("name").getAsString());
        assertEquals(30, alarm.get("week").getAsInt());
        assertEquals("08:15", text(row(a, 0), R.id.alarm_time_tv));

        // The row's checkbox switches the alarm off on the server without opening the editor; the
        // list then reloads.
        row(a, 0).findViewById(R.id.alarm_open_cb).performClick();
        waitFor(() -> !a.isProgressShow());
        assertEquals(0, server.state().find("alarms", "alarmid", "43001").get("isopen").getAsInt());
        assertFalse(((CheckBox) row(a, 0).findViewById(R.id.alarm_open_cb)).isChecked());
    }

    /** The editor of a new alarm of watch 20001 with the given day mask, opened straight. */
    private AlarmSettingActivity editor(int week) {
        QueryAlarmResult.Data alarm = new QueryAlarmResult.Data();
        alarm.time = "9:30";
        alarm.week = week;
        alarm.name = "";
        Intent intent = new Intent(app, AlarmSettingActivity.class);
        intent.putExtra("terminal", new UserDefault(new AppDefault().getUserid()).getTerminals().get(0));
        intent.putExtra("alarm", alarm);
        return open(AlarmSettingActivity.class, intent);
    }

    /**
     * The new record is expected to be appended, so it sits at the index equal to the count before
     * the save.
     */
    private JsonObject saveNew(AlarmSettingActivity s) {
        int before = server.state().list("alarms").size();
        s.findViewById(R.id.save_btn).performClick();
        waitFor(s::isFinishing);
        assertEquals(before + 1, server.state().list("alarms").size());
        return server.state().list("alarms").get(before).getAsJsonObject();
    }

    @Test
    public void weekMaskRules() {
        loginSeeded();
        // 5 is bits 0 and 2: Sunday and Tuesday.
        AlarmSettingActivity s = editor(5);
        assertTrue(box(s, R.id.checkbox_sunday).isChecked());
        assertTrue(box(s, R.id.checkbox_tuesday).isChecked());
        assertFalse(box(s, R.id.checkbox_monday).isChecked());
        assertFalse(box(s, R.id.checkbox_allweek).isChecked());
        // The all-week box checks every day, giving 127 = 2^7 - 1.
        box(s, R.id.checkbox_allweek).performClick();
        assertTrue(box(s, R.id.checkbox_saturday).isChecked());
        JsonObject all = saveNew(s);
        assertEquals(127, all.get("week").getAsInt());
        assertEquals("09:30", all.get("time").getAsString());
        // An empty name is saved as the alarm_name_1 string.
        assertEquals(s.getString(R.string.alarm_name_1), all.get("name").getAsString());

        AlarmSettingActivity none = editor(0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A mask of 0 is saved as tomorrow alone. For example, if today is Wednesday, tomorrow is
        // Thursday with DAY_OF_WEEK 5, giving 1 << 4 = 16.
        assertEquals(1 << (tomorrow.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY), saveNew(none).get("week").getAsInt());

        AlarmSettingActivity seven = editor(127);
        assertTrue(box(seven, R.id.checkbox_allweek).isChecked());
        // Unchecking Friday (bit 5, value 32) clears the all-week box and leaves 127 - 32 = 95.
        box(seven, R.id.checkbox_firday).performClick();
        assertFalse(box(seven, R.id.checkbox_allweek).isChecked());
        assertEquals(95, saveNew(seven).get("week").getAsInt());
        assertEquals(s.getString(R.string.every_day), AlarmActivity.weekText(s, 127));
    }
}
