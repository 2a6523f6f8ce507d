/*
 * Drives the heart-rate screen of watch 20001 against the seeded test server, covering the
 * readings of today and of a day picked in the calendar, and measuring now with and without
 * success. Static helpers turn what the screen shows into strings, the list rows as text and the
 * chart's points as "hour=value", and drive the calendar by day. open logs in, launches with
 * withWatch and waits until the progress indicator is gone; each later step waits on it again
 * after a new day is picked.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.bean.LineChartValue;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.network.socket.response.TerminallistResult.Terminal;
import com.selravan.kids.view.MyLineChart;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HeartRateActivityTest extends AppTestBase {

    public static Intent withWatch(String terminalid) {
        Intent intent = new Intent();
        for (Terminal t : new UserDefault(new AppDefault().getUserid()).getTerminals()) {
            // Puts the logged-in user's watch with this terminalid under the "terminal" extra.
            // With no match the intent has no extra, and with several matches the last one wins.
            if (t.terminalid.equals(terminalid)) {
                intent.putExtra("terminal", t);
            }
        }
        return intent;
    }

    /** The rows shown: the texts of the given views of each row, joined by spaces. */
    public static List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        // A list that is not visible counts as having no rows.
        if (list.getVisibility() != View.VISIBLE) {
            return rows;
        }
        // The list is measured and laid out at 1080 by 4000 px so that it creates its child views;
        // only rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // Each row's texts are joined by single spaces: time "08:00:00" and rate "78" give
                // "08:00:00 78".
                row.append(row.length() > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * The points of the chart's line ("firstArray" or "secondArray") as "hour=value". The chart
     * has no getter and draws them scaled to pixels and clamped, so its private field is read.
     */
    @SuppressWarnings("unchecked")
    public static String points(MyLineChart chart, String line) throws Exception {
        Field field = MyLineChart.class.getDeclaredField(line);
        field.setAccessible(true);
        List<String> points = new ArrayList<>();
        for (LineChartValue v : (List<LineChartValue>) field.get(chart)) {
            // x is printed with two decimals and y as an integer; x is the hour, so a reading at
            // 10:30 shows as "10.50=66".
            points.add(String.format(Locale.US, "%.2f=%d", v.getX(), v.getY()));
        }
        return points.toString();
    }

    /** A tap on a day of the calendar, as its day cell makes it. */
    public static void tapDay(MaterialCalendarView calendar, Calendar day) throws Exception {
        // Calls the calendar's private click handler with selected set to true, the same call a
        // tap on a day cell makes.
        Method clicked = MaterialCalendarView.class.getDeclaredMethod("onDateClicked", CalendarDay.class, boolean.class);
        clicked.setAccessible(true);
        clicked.invoke(calendar, CalendarDay.from(day), true);
    }

    public static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        // Subtracting from DAY_OF_MONTH rolls back into earlier months and years as needed.
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    public static String day(Calendar day) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    private HeartRateActivity_ open() {
        loginSeeded();
        HeartRateActivity_ a = launch(HeartRateActivity_.class, withWatch("20001"));
        // The screen shows progress while it loads, so readings are read only after it is hidden.
        waitFor(() -> !a.isProgressShow());
        return a;
    }

    private static List<String> shown(HeartRateActivity a) {
        return rows(a.findViewById(R.id.recyclerView), R.id.time_tv, R.id.heart_rate_tv);
    }

    private static String chart(HeartRateActivity a) throws Exception {
        return points((MyLineChart) a.findViewById(R.id.chart), "firstArray");
    }

    @Test
    public void todayAndAnotherDayFromTheDateBar() throws Exception {
        JsonObject h = new JsonObject();
        h.addProperty("terminalid", "20001");
        // A reading of 66 at 10:30 yesterday, type "1", so the previous day has exactly one point.
        h.addProperty("datetime", day(daysAgo(1)) + " 10:30:00");
        h.addProperty("heartrate", "66");
        h.addProperty("type", "1");
        server.state().list("heartrates").add(h);
        HeartRateActivity_ a = open();
        assertEquals(a.getString(R.string.today), ((TextView) a.findViewById(R.id.locus_today_btn)).getText().toString());
        // Today shows the two seeded readings, at 08:00 and 09:00, in both the list and the chart.
        assertEquals("[08:00:00 78, 09:00:00 95]", shown(a).toString());
        assertEquals("[8.00=78, 9.00=95]", chart(a));

        a.findViewById(R.id.locus_today_btn).performClick();
        tapDay(a.calendarView, daysAgo(1));
        waitFor(() -> !a.isProgressShow());
        // After a pick, the date bar shows the day in the yyyy_m_d pattern of the default locale.
        assertEquals(new SimpleDateFormat(a.getString(R.string.yyyy_m_d), Locale.getDefault()).format(daysAgo(1).getTime()),
                ((TextView) a.findViewById(R.id.locus_today_btn)).getText().toString());
        assertEquals("[10:30:00 66]", shown(a).toString());
        assertEquals("[10.50=66]", chart(a));

        // a day without readings clears the list and the chart
        a.findViewById(R.id.locus_today_btn).performClick();
        tapDay(a.calendarView, daysAgo(2));
        waitFor(() -> !a.isProgressShow());
        assertEquals("[]", shown(a).toString());
        assertEquals("[]", chart(a));
    }

    @Test
    public void measureNowAddsTheNewReading() {
        HeartRateActivity_ a = open();
        a.findViewById(R.id.heart_rate_btn_iv).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The measured value 95 is appended to the heart_rate_measured message and added as a
        // third row. The server stores it as the fourth reading of 20001, with type "2".
        assertEquals(a.getString(R.string.heart_rate_measured) + " 95", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shown(a).size());
        assertTrue(shown(a).get(2).endsWith(" 95"));
        assertEquals("2", server.state().findAll("heartrates", "terminalid", "20001").get(3).get("type").getAsString());
    }

    @Test
    public void measureNowFailureShowsMessage() {
        // With heart_rate set to 0 in the watch's config, measuring fails. The screen shows the
        // failure message, still lists two rows, and the server's three readings stay unchanged.
        server.state().terminal("20001").getAsJsonObject("config").addProperty("heart_rate", 0);
        HeartRateActivity_ a = open();
        a.findViewById(R.id.heart_rate_btn_iv).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.heart_rate_measure_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, shown(a).size());
        assertEquals(3, server.state().findAll("heartrates", "terminalid", "20001").size());
    }
}
