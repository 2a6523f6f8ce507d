/*
 * Drives the watch map screen against the seeded test server: the live marker and info window,
 * locating now, day tracks and their playback, the map type, the phone's position, the drawn
 * fences and the navigation intent. open builds the screen through an ActivityController kept in
 * controller. It logs in on the first call and destroys the previous screen on later calls, so a
 * second open acts as a new visit, and closeScreen also runs after each test. Most checks count
 * the map's shapes by type with count. lastFix returns the server's stored position of watch
 * 20001, which some tests change before opening.
 */
package com.selravan.kids.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.Shape;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.mvp.map.PlayLocusRunnable;
import com.selravan.kids.mvp.map.RealSleepShadow;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen of the first watch, opened as the main screen opens it. */
@Config(shadows = RealSleepShadow.class)
public class GMapActivityTest extends AppTestBase {
    private ActivityController<GMapActivity_> controller;
    private GMapActivity_ map;

    @After
    public void closeScreen() {
        // A test that fails before open leaves controller null, and then there is nothing to tear
        // down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the screen and waits for the watch's position and the fences. */
    private void open() {
        // controller is null only on the first open of a test, which is when the seeded login is
        // needed; later opens keep that login.
        if (controller == null) {
            loginSeeded();
        } else {
            closeScreen();
        }
        Intent intent = new Intent(app, GMapActivity_.class);
        intent.putExtra(BaseActivity.EXTRA_TERMINAL, new UserDefault(new AppDefault().getUserid()).getTerminals().get(0));
        // setup takes the activity through create, start, resume and visible, so the screen is
        // fully shown before the wait.
        controller = Robolectric.buildActivity(GMapActivity_.class, intent).setup();
        map = controller.get();
        // Ready once the map exists and shows exactly one marker, the watch, and one circle, the
        // school fence.
        waitFor(() -> map.googleMap != null && count(Marker.class) == 1 && count(Circle.class) == 1);
    }

    /**
     * Counts the shapes on the map that are instances of the given type, so subclasses are counted
     * too.
     */
    private int count(Class<? extends Shape> type) {
        int n = 0;
        for (Shape shape : map.googleMap.getShapes()) {
            if (type.isInstance(shape)) n++;
        }
        return n;
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        map.findViewById(id).performClick();
    }

    /**
     * Changes to the returned object change the server's data directly, as the power-off status
     * set in locateNowFailures does.
     */
    private JsonObject lastFix() {
        return server.state().terminal("20001").getAsJsonObject("location");
    }

    @Test
    public void liveMarkerAndInfoWindow() {
        open();
        Marker marker = map.googleMap.getMarkers().get(0);
        // The marker sits at the seeded fix, checked to within 1e-9 degrees.
        assertEquals(22.543099, marker.getPosition().latitude, 1e-9);
        assertEquals(114.057868, marker.getPosition().longitude, 1e-9);
        assertEquals(View.VISIBLE, ((ViewGroup) map.findViewById(R.id.infowindow_contener)).getChildAt(0).getVisibility());
        assertEquals("Tom", text(R.id.infowindow_name_tv));
        assertEquals("School gate", text(R.id.infowindow_address_tv));
        assertEquals("2024-05-01  08:30", text(R.id.infowindow_date_tv));
        assertEquals("80%", text(R.id.infowindow_battery_tv));
        assertEquals(map.getString(R.string.gps_location), map.findViewById(R.id.infowindow_satellite_iv).getTag());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.poweroff_tv).getVisibility());
    }

    @Test
    public void locateNowEndsWithTheNewFix() {
        open();
        map.mapPresenter.stopTrack(); // the 2 s poll would show the new fix too
        click(R.id.location_btn);
        // Starting a locate clears locationPoints, which then holds one point once the new fix has
        // arrived.
        assertEquals(0, map.locationPoints.size());
        waitFor(() -> map.locationPoints.size() == 1);
        String datetime = lastFix().get("datetime").getAsString();
        // The info window shows the first 16 characters of the fix's datetime, the date, hours and
        // minutes, with the space after the date doubled.
        assertEquals(datetime.substring(0, 16).replace(" ", "  "), text(R.id.infowindow_date_tv));
        assertTrue(map.findViewById(R.id.location_btn).isEnabled());
        assertEquals(1, count(Marker.class));
    }

    @Test
    public void locateNowFailures() throws Exception {
        lastFix().addProperty("status", 2); // powered off
        open();
        map.mapPresenter.stopTrack();
        assertEquals(View.VISIBLE, map.findViewById(R.id.poweroff_tv).getVisibility());
        // a watch that cannot locate (102): no message, the last fix comes back with its mark
        click(R.id.location_btn);
        // While the locate runs, the watch marker is removed; it comes back with the last fix when
        // the button is enabled again.
        assertEquals(0, count(Marker.class));
        waitFor(() -> map.findViewById(R.id.location_btn).isEnabled() && count(Marker.class) == 1);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, map.findViewById(R.id.poweroff_tv).getVisibility());
        // no connection (1): the failure message
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        try (FileWriter w = new FileWriter(app.getFilesDir() + "/server_config")) {
            w.write("host=127.0.0.1\nport=" + closed.getLocalPort() + "\n");
        }
        click(R.id.location_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(map.getString(R.string.app_no_connection), ShadowToast.getTextOfLatestToast());
        waitFor(() -> map.findViewById(R.id.location_btn).isEnabled() && count(Marker.class) == 1);
    }

    @Test
    public void dayTrackDrawnAndPlayedPreviousAndNextDay() throws Exception {
        open();
        click(R.id.locus_btn);
        // Today's track has four point markers and three lines joining them, and the seek bar sits
        // on the last of the four points.
        waitFor(() -> map.findViewById(R.id.locus_btn).isEnabled() && count(Marker.class) == 4);
        assertEquals(3, count(Polyline.class));
        assertEquals(4, ((SeekBar) map.findViewById(R.id.locus_play_contol_seekbar)).getProgress());
        assertEquals(map.getString(R.string.today), text(R.id.locus_today_btn));
        // The next-day button stays disabled while today is shown.
        assertFalse(map.findViewById(R.id.locus_next_btn).isEnabled());

        // Yesterday has no points yet, so stepping back shows not_track_info. It still moves the
        // date label to yesterday and enables the next-day button.
        click(R.id.locus_previous_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(map.getString(R.string.not_track_info), ShadowToast.getTextOfLatestToast());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH counts from 0, hence the +1. The label is the year, month and day, each
        // followed by its own string.
        String yesterdayLabel = yesterday.get(Calendar.YEAR) + map.getString(R.string.location_year)
                + (yesterday.get(Calendar.MONTH) + 1) + map.getString(R.string.location_month)
                + yesterday.get(Calendar.DAY_OF_MONTH) + map.getString(R.string.location_day);
        assertEquals(yesterdayLabel, text(R.id.locus_today_btn));
        assertTrue(map.findViewById(R.id.locus_next_btn).isEnabled());

        click(R.id.locus_next_btn);
        assertEquals(map.getString(R.string.today), text(R.id.locus_today_btn));
        assertFalse(map.findViewById(R.id.locus_next_btn).isEnabled());
        waitFor(() -> count(Marker.class) == 4 && ((SeekBar) map.findViewById(R.id.locus_play_contol_seekbar)).getProgress() == 4);

        // yesterday, picked from the calendar, now has a track of two points
        for (int i = 0; i < 2; i++) {
            JsonObject point = server.state().list("tracks").get(i).getAsJsonObject().deepCopy();
            // %tF prints the date as yyyy-MM-dd, so the two copies fall on yesterday at 09:00:00
            // and 09:01:00.
            point.addProperty("datetime", String.format(Locale.US, "%tF 09:0%d:00", yesterday, i));
            server.state().list("tracks").add(point);
        }
        click(R.id.locus_today_btn);
        // The date label opens a calendar popup, and idling the main looper lets it appear.
        ShadowLooper.idleMainLooper();
        ArrayList<View> days = new ArrayList<>();
        // Searching by day number can match more than one cell, for example a day of a
        // neighbouring month. Each cell's own getDate, called by reflection, picks out the cell
        // for yesterday.
        map.popupWindow.getContentView().findViewsWithText(days, "" + yesterday.get(Calendar.DAY_OF_MONTH), View.FIND_VIEWS_WITH_TEXT);
        for (View day : days) {
            Method date = day.getClass().getMethod("getDate");
            date.setAccessible(true);
            if (CalendarDay.from(yesterday).equals(date.invoke(day))) day.performClick();
        }
        // Picking a day closes the popup and loads that day: two markers, one line and progress 2.
        assertFalse(map.popupWindow.isShowing());
        assertEquals(yesterdayLabel, text(R.id.locus_today_btn));
        waitFor(() -> count(Marker.class) == 2 && ((SeekBar) map.findViewById(R.id.locus_play_contol_seekbar)).getProgress() == 2);
        assertEquals(1, count(Polyline.class));
    }

    @Test
    public void trackPlaybackSteps() throws Exception {
        open();
        click(R.id.locus_btn);
        SeekBar seekBar = (SeekBar) map.findViewById(R.id.locus_play_contol_seekbar);
        waitFor(() -> map.findViewById(R.id.locus_btn).isEnabled() && seekBar.getProgress() == 4);
        // From the end at 4, two steps back reach 2 and one step forward reaches 3.
        click(R.id.locus_play_contol_pre_btn);
        click(R.id.locus_play_contol_pre_btn);
        waitFor(() -> seekBar.getProgress() == 2);
        click(R.id.locus_play_contol_next_btn);
        waitFor(() -> seekBar.getProgress() == 3);
        click(R.id.locus_play_contol_play_iv); // plays on to the end
        waitFor(() -> seekBar.getProgress() == 4);
        // Play at the end restarts from the first point, so all markers are cleared first.
        click(R.id.locus_play_contol_play_iv); // after the end: again from the first point
        assertEquals(0, count(Marker.class));
        waitFor(() -> seekBar.getProgress() >= 1);
        click(R.id.locus_play_contol_play_iv); // pause
        ShadowLooper.idleMainLooper();
        int paused = seekBar.getProgress();
        // Sleeps for three playback steps in real time; if pause did not hold, the progress would
        // have moved on.
        Thread.sleep(3 * PlayLocusRunnable.STEP_INTERVAL);
        ShadowLooper.idleMainLooper();
        assertTrue(paused < 4);
        assertEquals(paused, seekBar.getProgress());
        click(R.id.locus_play_contol_play_iv); // goes on
        waitFor(() -> count(Marker.class) == 4 && seekBar.getProgress() == 4);
    }

    @Test
    public void trackWithoutCoordinatesPlaysToTheEnd() {
        open();
        for (JsonObject point : server.state().findAll("tracks", "terminalid", "20001")) {
            // Every point of watch 20001 gets latitude "0". Playback still runs to the last of the
            // four points, but no line is drawn.
            point.addProperty("origilat", "0");
        }
        click(R.id.locus_btn);
        SeekBar seekBar = (SeekBar) map.findViewById(R.id.locus_play_contol_seekbar);
        waitFor(() -> map.findViewById(R.id.locus_btn).isEnabled() && seekBar.getProgress() == 4);
        assertEquals(0, count(Polyline.class));
    }

    @Test
    public void mapTypeKeptForTheNextVisit() {
        open();
        click(R.id.map_uisettings_btn);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.uisettings_satellite_btn)).performClick();
        // Picking satellite in the settings dialog changes the map type at once.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.googleMap.getMapType());

        // A second open destroys this screen and builds a new one, which must read back the kept
        // type and show the satellite button checked.
        open();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.googleMap.getMapType());
        click(R.id.map_uisettings_btn);
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.uisettings_satellite_btn)).isChecked());
    }

    @Test
    public void phonePositionBesideTheWatch() {
        open();
        click(R.id.phone_location_btn);
        // The first press shows open_phone_position; the phone marker appears only once a location
        // arrives.
        assertEquals(map.getString(R.string.open_phone_position), ShadowToast.getTextOfLatestToast());
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.55);
        phone.setLongitude(114.06);
        // The shadow LocationManager delivers this fix to registered listeners. The screen then
        // adds a second marker and stores "22.55,114.06" in AppDefault.
        shadowOf(manager).simulateLocation(phone);
        waitFor(() -> count(Marker.class) == 2);
        assertEquals("22.55,114.06", new AppDefault().getPhoneLatLng());
        Marker marker = map.googleMap.getMarkers().get(1);
        assertEquals(22.55, marker.getPosition().latitude, 1e-9);

        // A second press hides the phone marker without removing it.
        click(R.id.phone_location_btn);
        assertFalse(marker.isVisible());
    }

    @Test
    public void fencesDrawn() {
        open();
        Circle school = null;
        Polygon home = null;
        // If a type appeared more than once, the last shape of that type would be kept; open has
        // already waited for exactly one circle.
        for (Shape shape : map.googleMap.getShapes()) {
            if (shape instanceof Circle) school = (Circle) shape;
            if (shape instanceof Polygon) home = (Polygon) shape;
        }
        assertEquals(22.543099, school.getCenter().latitude, 1e-9);
        // The school circle has radius 300 m and is centred at the watch's latitude, and home is a
        // four-point polygon.
        assertEquals(300, school.getRadius(), 0);
        assertEquals(4, home.getPoints().size());
        assertEquals(22.5394, home.getPoints().get(1).latitude, 1e-9);
    }

    @Test
    public void navigateToTheWatch() {
        ComponentName navigator = new ComponentName("nav.app", "nav.app.Navigate");
        // Registers an activity that accepts VIEW intents with the geo scheme, so the navigation
        // intent has something to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(navigator);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(navigator, filter);
        open();
        map.findViewById(R.id.navigate_view).performClick();
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The geo URI carries the watch's coordinates twice: as the position and as the query.
        assertEquals("geo:22.543099,114.057868?q=22.543099,114.057868", next.getDataString());
    }
}
