/*
 * Drives the heart rate settings screen against the test server. The test opens the screen from
 * the heart rate screen's settings button, changes the interval, time span and switch, and saves.
 * It then reopens the screen to see the stored values come back. shown() reduces what the screen
 * displays to one string, and it reads the bar's chosen stop through thumb() by recording what the
 * bar draws.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.view.heartrate.HeartRateBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HeartRateSettingActivityTest extends AppTestBase {

    /** The settings screen as the heart rate screen's settings button opens it, once loaded. */
    private HeartRateSettingActivity_ openFromHeartRate() {
        HeartRateActivity_ heart = launch(HeartRateActivity_.class, HeartRateActivityTest.withWatch("20001"));
        heart.findViewById(R.id.rate_title_setting).performClick();
        Intent next = shadowOf(heart).getNextStartedActivity();
        assertEquals(HeartRateSettingActivity_.class.getName(), next.getComponent().getClassName());
        // The settings screen is launched from the intent the click really started, so it gets the
        // extras the heart rate screen passes, not extras the test makes up.
        HeartRateSettingActivity_ a = launch(HeartRateSettingActivity_.class, next);
        // Once the progress is hidden the load request has finished, so the returned screen
        // already shows the server's values.
        waitFor(() -> !a.isProgressShow());
        return a;
    }

    /** The stop the bar's thumb is drawn on: the bar draws its stops, then the thumb over one. */
    private static int thumb(HeartRateBar bar) {
        // A view that was never laid out has zero width, so every stop would be drawn at x 0.
        // Giving the bar a 600 by 60 frame spreads its stops out.
        if (bar.getWidth() == 0) {
            bar.layout(0, 0, 600, 60);
        }
        final List<Float> xs = new ArrayList<>();
        bar.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                xs.add(cx);
            }
        });
        // The last circle drawn is the thumb, and its x is looked up among the circles drawn
        // before it. A thumb over the second stop gives 1, and a thumb on no stop gives -1.
        return xs.subList(0, xs.size() - 1).indexOf(xs.get(xs.size() - 1));
    }

    /** Interval, begin, end and switch as shown. */
    private static String shown(HeartRateSettingActivity a) {
        return thumb((HeartRateBar) a.findViewById(R.id.heart_rate_bar)) + " "
                + a.begin_time_tv.getText() + "-" + a.end_time_tv.getText() + " "
                + (a.findViewById(R.id.auto_rate_switch_iv).isSelected() ? "on" : "off");
    }

    private static void pickTime(int field, int hour, int minute, HeartRateSettingActivity a) {
        a.findViewById(field).performClick();
        // Each click opens a new time dialog, so the picker and the OK button are looked up on the
        // latest dialog every time.
        TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.tools_timer_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        ShadowDialog.getLatestDialog().findViewById(R.id.tools_timer_ok_btn).performClick();
    }

    @Test
    public void settingsAreSavedAndShownAgain() {
        loginSeeded();
        HeartRateSettingActivity_ a = openFromHeartRate();
        // the watch's settings: every 30 minutes (stop 1), 07:00-21:00, on
        assertEquals("1 07:00-21:00 on", shown(a));

        HeartRateBar bar = a.findViewById(R.id.heart_rate_bar);
        // The assertion below expects a touch at three fifths of the width to move the thumb to
        // stop 3.
        float x = bar.getWidth() * 3 / 5f;
        // The bar has already been laid out 60 px high by shown(), so y 30 is its middle. One up
        // event at x picks the stop.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 30, 0));
        pickTime(R.id.begin_time_tv, 6, 5, a);
        pickTime(R.id.end_time_tv, 22, 30, a);
        a.findViewById(R.id.auto_rate_switch_iv).performClick();
        assertEquals("3 06:05-22:30 off", shown(a));
        a.findViewById(R.id.title_bar_right_iv).performClick();
        waitFor(() -> !a.isProgressShow());
        assertEquals(a.getString(R.string.button_complite), ShadowToast.getTextOfLatestToast());
        JsonObject saved = server.state().find("heartratesettings", "terminalid", "20001");
        // The record stores stop 3 as mode 60 and the switched-off state as heartrateopen 0, next
        // to the two picked times.
        assertEquals("06:05 22:30 60 0", saved.get("btime").getAsString() + " " + saved.get("etime").getAsString()
                + " " + saved.get("mode").getAsString() + " " + saved.get("heartrateopen").getAsString());

        a.finish();
        // Reopening through the heart rate screen loads the settings from the server again.
        // Getting the earlier string back proves the save reached the server.
        HeartRateSettingActivity_ again = openFromHeartRate();
        assertEquals("3 06:05-22:30 off", shown(again));
    }
}
