/*
 * Tests the health screen's three history pages: heart rate (type 1), blood pressure (2) and
 * oxygen (3). Each page is a fragment tagged "history_" plus its type, with a list, a chart, a
 * date bar and previous and next buttons. record adds rows to the server's "healthdata" list
 * before open logs in and launches the screen for watch 20001. list, chart and dateBar turn a page
 * into text, and shows polls until that text matches, so each check waits for the page's request
 * to answer.
 */
package com.selravan.kids.ui.healthy;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.view.MyCalendarView;
import com.selravan.kids.view.MyLineChart;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.selravan.kids.activities.HeartRateActivityTest.day;
import static com.selravan.kids.activities.HeartRateActivityTest.daysAgo;
import static com.selravan.kids.activities.HeartRateActivityTest.points;
import static com.selravan.kids.activities.HeartRateActivityTest.rows;
import static com.selravan.kids.activities.HeartRateActivityTest.tapDay;
import static com.selravan.kids.activities.HeartRateActivityTest.withWatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HealthyActivityTest extends AppTestBase {

    /**
     * flag picks the page ("1", "2" or "3"), and datetime joins the day with the time. Pressure
     * content is written "high_low"; "130_85" is listed as "85 130" and charted as 130 over 85.
     */
    private void record(String flag, Calendar day, String time, String content, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("terminalid", "20001");
        o.addProperty("flag", flag);
        o.addProperty("datetime", day(day) + " " + time);
        o.addProperty("content", content);
        o.addProperty("type", type);
        server.state().list("healthdata").add(o);
    }

    /** The health screen as the watch settings screen opens it. */
    private HealthyActivity_ open() {
        loginSeeded();
        return launch(HealthyActivity_.class, withWatch("20001"));
    }

    private static View page(HealthyActivity a, int type) {
        // Each page is found by its fragment tag, so type must be 1, 2 or 3.
        return a.getSupportFragmentManager().findFragmentByTag("history_" + type).getView();
    }

    /** The rows as "value time" (heart rate, oxygen) or "low high time" (pressure), "empty" for the empty view. */
    private static String list(View page, int type) {
        // When the empty view shows, the rows are not read at all.
        if (page.findViewById(R.id.heart_blood_history_frag_null_data).getVisibility() == View.VISIBLE) {
            return "empty";
        }
        // Pressure rows have three text views (low, high, time), while the other pages have two
        // (value, time).
        List<String> rows = type == 2
                ? rows(page.findViewById(R.id.heart_blood_history_frag_recycler_view), R.id.blood_pressure_layout_text_1,
                R.id.blood_pressure_layout_text_2, R.id.blood_pressure_layout_text_3)
                : rows(page.findViewById(R.id.heart_blood_history_frag_recycler_view), R.id.heart_rate_layout_text_1,
                R.id.heart_rate_layout_text_2);
        return rows.toString();
    }

    private static String chart(View page) throws Exception {
        MyLineChart chart = page.findViewById(R.id.heart_blood_history_frag_chart);
        // Each series prints as a bracketed list; the pressure page fills both (high, then low),
        // and the other pages leave the second one as "[]".
        return points(chart, "firstArray") + points(chart, "secondArray");
    }

    private static String dateBar(View page) {
        return ((TextView) page.findViewById(R.id.today_tv)).getText().toString();
    }

    /** Waits until the page shows the list and the chart given. */
    private static void shows(View page, int type, String list, String chart) throws Exception {
        // The Callable rebuilds the text on every poll; if waitFor times out, assertEquals reruns
        // it once to show the expected and actual text.
        Callable<String> actual = () -> list(page, type) + " " + chart(page);
        try {
            waitFor(() -> (list + " " + chart).equals(actual.call()));
        } catch (AssertionError e) {
            assertEquals(list + " " + chart, actual.call());
        }
    }

    @Test
    public void heartRatePressureAndOxygenOfToday() throws Exception {
        HealthyActivity_ a = open();
        // Today's seeded heart rate is 78 at 08:00, charted at hour 8.00.
        shows(page(a, 1), 1, "[78 08:00]", "[8.00=78][]");
        assertTrue(a.findViewById(R.id.healthy_heart_rate_tab).isSelected());
        a.findViewById(R.id.healthy_blood_pressure_tab).performClick();
        waitFor(() -> page(a, 2).isShown());
        assertFalse(page(a, 1).isShown());
        // Pressure stays at its minute: 08:05 is 8 + 5/60 ≈ 8.08 on the chart.
        shows(page(a, 2), 2, "[74 112 08:05]", "[8.08=112][8.08=74]");
        a.findViewById(R.id.healthy_blood_oxygen_tab).performClick();
        waitFor(() -> page(a, 3).isShown());
        // heart rate and oxygen points sit on the whole hour
        shows(page(a, 3), 3, "[98 08:10]", "[8.00=98][]");
    }

    @Test
    public void previousAndNextDayAndADayWithoutData() throws Exception {
        record("1", daysAgo(1), "10:00:00", "70", "1");
        HealthyActivity_ a = open();
        View page = page(a, 1);
        shows(page, 1, "[78 08:00]", "[8.00=78][]");
        assertEquals(a.getString(R.string.today), dateBar(page));
        // There is no next day after today.
        assertFalse(page.findViewById(R.id.locus_next_btn).isEnabled());

        page.findViewById(R.id.locus_pre_btn).performClick();
        shows(page, 1, "[70 10:00]", "[10.00=70][]");
        // Days other than today show their date in the yyyy_m_d format from resources.
        assertEquals(new SimpleDateFormat(a.getString(R.string.yyyy_m_d), Locale.getDefault()).format(daysAgo(1).getTime()), dateBar(page));
        assertTrue(page.findViewById(R.id.locus_next_btn).isEnabled());
        // no data: the empty view and no chart left from the day before
        page.findViewById(R.id.locus_pre_btn).performClick();
        shows(page, 1, "empty", "[][]");
        page.findViewById(R.id.locus_next_btn).performClick();
        shows(page, 1, "[70 10:00]", "[10.00=70][]");
        page.findViewById(R.id.locus_next_btn).performClick();
        shows(page, 1, "[78 08:00]", "[8.00=78][]");
        assertEquals(a.getString(R.string.today), dateBar(page));
    }

    @Test
    public void dayFromTheCalendar() throws Exception {
        // A "1" type counts as readable here, unlike the "7" in the last test.
        record("3", daysAgo(5), "07:20:00", "95", "1");
        HealthyActivity_ a = open();
        a.findViewById(R.id.healthy_blood_oxygen_tab).performClick();
        View page = page(a, 3);
        shows(page, 3, "[98 08:10]", "[8.00=98][]");
        View calendarLayout = page.findViewById(R.id.heart_blood_history_frag_date_layout);
        page.findViewById(R.id.today_tv).performClick();
        assertEquals(View.VISIBLE, calendarLayout.getVisibility());
        tapDay((MyCalendarView) page.findViewById(R.id.heart_blood_history_frag_calendar_view), daysAgo(5));
        assertEquals(View.GONE, calendarLayout.getVisibility());
        // The oxygen reading at 07:20 is charted at the whole hour, 7.00.
        shows(page, 3, "[95 07:20]", "[7.00=95][]");
    }

    @Test
    public void previousDayStopsAtTheFirstDayOfTheCalendar() throws Exception {
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, -3);
        // Three months back is where the calendar starts, so this row lies on its first day.
        record("2", first, "09:00:00", "130_85", "0");
        HealthyActivity_ a = open();
        View page = page(a, 2);
        shows(page, 2, "[74 112 08:05]", "[8.08=112][8.08=74]");
        View previous = page.findViewById(R.id.locus_pre_btn);
        // Stepping back stops when previous is disabled; the 100-day cap ends the loop even if it
        // never is, and about 90 days are needed.
        for (int days = 0; previous.isEnabled() && days < 100; days++) {
            previous.performClick();
            // Each step opens a loading dialog, and the next click waits until it has closed.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(new SimpleDateFormat(a.getString(R.string.yyyy_m_d), Locale.getDefault()).format(first.getTime()), dateBar(page));
        shows(page, 2, "[85 130 09:00]", "[9.00=130][9.00=85]");
        // From the first day, next is still enabled.
        assertTrue(page.findViewById(R.id.locus_next_btn).isEnabled());
    }

    @Test
    public void unreadableRecordsAreLeftOutOfListAndChart() throws Exception {
        Calendar today = Calendar.getInstance();
        // "abc" and "" are not numbers, "x_80" has an unreadable high value, and type "7" is a
        // kind the screen does not know.
        record("1", today, "10:00:00", "abc", "0");
        record("1", today, "11:00:00", "", "0");
        record("2", today, "12:00:00", "x_80", "0");
        record("3", today, "13:00:00", "97", "7");
        HealthyActivity_ a = open();
        // Today's seeded rows are still shown, with the unreadable ones left out.
        shows(page(a, 1), 1, "[78 08:00]", "[8.00=78][]");
        shows(page(a, 2), 2, "[74 112 08:05]", "[8.08=112][8.08=74]");
        // a record of an unknown kind is not listed
        assertEquals("[98 08:10]", list(page(a, 3), 3));
    }
}
