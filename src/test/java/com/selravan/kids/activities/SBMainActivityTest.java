/*
 * Tests SBMainActivity_, where the watches are pages of a ViewPager and the current page decides
 * whose name, time, battery, address and marker appear. Tests log in through logInToSBMain, then
 * press buttons, change pages, post StringMessage codes on EventBus, or change a watch's fix on
 * the server and wait for the screen to follow. One test swaps RxJava's computation scheduler for
 * a TestScheduler to drive the periodic feed by hand, and restores it in finally.
 */
package com.selravan.kids.activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.selravan.kids.R;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.mvp.reai.ShadowTransformer;
import com.selravan.kids.view.dialog.DialPhoneDialog;
import com.selravan.kids.view.dialog.MonitorDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import com.google.gson.JsonObject;
import com.selravan.kids.config.userdefault.TerminalDefault;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** SBMainActivity_, reached after logging out and in again on LoginActivity. */
public class SBMainActivityTest extends MainScreenTestBase {

    @Test
    public void showsTheSelectedWatchAndASwipeSwitchesToTheNext() throws Exception {
        SBMainActivity_ main = logInToSBMain();
        assertEquals("Tom", text(main, R.id.terminal_name_tv));
        // The expected time is "0830" joined with the hour and minute labels.
        assertEquals("08" + main.getString(R.string.main_hour) + "30" + main.getString(R.string.main_minute), text(main, R.id.watch_time_tv));
        assertEquals("80%", text(main, R.id.battery_tv));
        assertEquals("School gate", text(main, R.id.address_tv));
        assertEquals(new LatLng(22.543099, 114.057868), marker(main.googleMap));
        assertFalse(main.findViewById(R.id.manual_tv).isShown());

        // Setting the pager item acts as a swipe to page 1, Amy's; her address arrives later, so
        // it is awaited.
        main.viewPager.setCurrentItem(1);
        assertEquals("Amy", text(main, R.id.terminal_name_tv));
        waitFor(() -> "Home".equals(text(main, R.id.address_tv)));
        assertEquals("45%", text(main, R.id.battery_tv));
        assertEquals(new LatLng(22.547, 114.0859), marker(main.googleMap));

        // rebuilding the headers leaves one page listener, so a swipe selects once
        EventBus.getDefault().post(new StringMessage("3"));
        EventBus.getDefault().post(new StringMessage("3"));
        // The pager keeps its listeners in a private field, read here through reflection. After
        // two rebuilds, exactly one ShadowTransformer may be registered; more would run the
        // transformer several times per page change.
        Field listeners = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
        listeners.setAccessible(true);
        int transformers = 0;
        for (Object l : (List<?>) listeners.get(main.viewPager)) {
            if (l instanceof ShadowTransformer) transformers++;
        }
        assertEquals(1, transformers);
    }

    private Dialog listenIn(SBMainActivity_ main) {
        main.findViewById(R.id.dial_btn).performClick();
        // the dialog comes after the video-call query
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialPhoneDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dial = ShadowDialog.getLatestDialog();
        // Chooses listen-in on the dial dialog.
        dial.findViewById(R.id.dial_monitor_btn).performClick();
        return dial;
    }

    @Test
    public void listenInDialsWhenTheWatchAcceptsAndTellsWhenItIsOff() {
        SBMainActivity_ main = logInToSBMain();
        Dialog dial = listenIn(main);
        // While the watch is reachable, a dial intent for its number is started and the dialog
        // closes.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("tel:+8613900000001", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dial.isShowing());

        // Status 2 on the server's last fix must turn listen-in into the power-off message in a
        // MonitorDialog, with nothing dialed.
        watchOnServer("20001").getAsJsonObject("location").addProperty("status", 2);
        listenIn(main);
        MonitorDialog monitor = (MonitorDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> main.getString(R.string.cannot_monitor_by_power_off)
                .equals(((TextView) monitor.findViewById(R.id.monitor_message_tv)).getText().toString()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void eachButtonOpensItsScreenForTheSelectedWatch() {
        SBMainActivity_ main = logInToSBMain();
        main.viewPager.setCurrentItem(1);
        // the head beside the name (the swiped pages hold header_iv too)
        View head = ((View) main.findViewById(R.id.terminal_name_tv).getParent()).findViewById(R.id.header_iv);
        // Buttons and screens pair by index; each button must be visible, and every screen must
        // receive watch 20002 of page 1.
        View[] buttons = {main.findViewById(R.id.control_btn), head, main.findViewById(R.id.time_btn), main.findViewById(R.id.chat_btn),
                main.findViewById(R.id.heart_rate_btn_iv), main.findViewById(R.id.app_setting_btn), main.findViewById(R.id.pedometer_ll),
                main.findViewById(R.id.map_notice_iv)};
        Class<?>[] screens = {TerminalSettingActivity_.class, TerminalInfoActivity_.class, FamilyActivity.class, ChatActivity.class,
                HeartRateActivity_.class, AppSettingActivity_.class, RPedometerActivity_.class, GMapActivity_.class};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(buttons[i].isShown());
            buttons[i].performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("20002", watchOf(next));
        }
    }

    @Test
    public void fenceNameComesBackWhenTheWatchIsOnAgain() {
        // One stored fence id gives the feed a fence name to publish.
        new TerminalDefault("20001").setFencingIds(Arrays.asList("40001"));
        SBMainActivity_ main = logInToSBMain();
        TestScheduler clock = new TestScheduler();
        // Routing computation work to the TestScheduler lets the test move time in 40 s steps
        // instead of waiting. The hook is installed after login, so work scheduled during login
        // keeps its normal scheduler.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        try {
            // a fence push restarts the feed ("17"), now on the test clock: the first tick
            // publishes the fence name
            EventBus.getDefault().post(new StringMessage("17", "20001"));
            clock.triggerActions();
            JsonObject fix = watchOnServer("20001").getAsJsonObject("location");
            fix.addProperty("status", 2);
            // Status 2 plus 40 s of test time must bring up the power-off panel.
            clock.advanceTimeBy(40, TimeUnit.SECONDS);
            waitFor(() -> main.findViewById(R.id.power_off_ll).isShown());
            // the same fence name again leaves the powered-off panel
            fix.addProperty("status", 0);
            clock.advanceTimeBy(40, TimeUnit.SECONDS);
            waitFor(() -> !main.findViewById(R.id.power_off_ll).isShown());
        } finally {
            // Clearing the hook in finally keeps the test clock out of later tests, even when a
            // wait fails.
            RxJavaHooks.setOnComputationScheduler(null);
        }
    }
}
