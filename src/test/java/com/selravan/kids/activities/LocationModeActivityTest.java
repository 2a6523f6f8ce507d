/*
 * Checks the location mode screen against the seeded server. It looks at which mode row is shown
 * as selected, which workmode string each choice stores, which event is posted when the screen
 * closes, and the config stored on the device afterwards. A row's selection is read from the
 * drawable its image was created from, and the server's workmode is read back from the test server
 * state.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.widget.ImageView;

import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.TerminalConfig;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserDefault;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationModeActivityTest extends AppTestBase {

    /**
     * While registered on the default EventBus, it records the text of each StringMessage posted,
     * in order.
     */
    public static class Events {
        final List<String> messages = new ArrayList<>();

        @Subscribe
        public void onEvent(StringMessage message) {
            messages.add(message.msg);
        }
    }

    private ActivityController<LocationModeActivity> open() {
        Intent intent = new Intent(app, LocationModeActivity.class);
        // The screen gets the first terminal stored for the logged in user, so loginSeeded must
        // run before open().
        intent.putExtra(BaseActivity.EXTRA_TERMINAL, new UserDefault(new AppDefault().getUserid()).getTerminals().get(0));
        return Robolectric.buildActivity(LocationModeActivity.class, intent).setup();
    }

    private static boolean selected(LocationModeActivity activity, int id) {
        ImageView iv = (ImageView) activity.findViewById(id);
        // A row counts as selected only when its image was created from R.drawable.mode_select.
        return shadowOf(iv.getDrawable()).getCreatedFromResId() == R.drawable.mode_select;
    }

    private String serverMode() {
        return server.state().terminal("20001").getAsJsonObject("config").get("workmode").getAsString();
    }

    @Test
    public void workModeShownAndChanged() {
        loginSeeded();
        ActivityController<LocationModeActivity> controller = open();
        LocationModeActivity activity = controller.get();
        assertTrue(selected(activity, R.id.exactly_iv));
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            activity.findViewById(R.id.manually_rl).performClick();
            // The toast comes after the server answers, so the test waits for it before reading
            // the server's mode.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.location_promote), ShadowToast.getTextOfLatestToast());
            // Choosing manual mode stores 4@0 on the server.
            assertEquals("4@0", serverMode());
            assertTrue(selected(activity, R.id.manually_iv));
            assertFalse(selected(activity, R.id.exactly_iv));
            // the main screen reads the stored config again on event 19
            controller.pause().stop().destroy();
            // Exactly one message has arrived by the time the screen is destroyed, and it is 19.
            assertEquals("[19]", events.messages.toString());
            // The stored config now holds a workmode that isAudoLocationMode rejects, which
            // matches the manual choice.
            assertFalse(TerminalConfig.isAudoLocationMode(new TerminalDefault("20001").getConfig().workmode));
        } finally {
            // Unregistering in finally takes the collector off the shared default bus even when an
            // assertion fails.
            EventBus.getDefault().unregister(events);
        }
        // A new screen reads the mode again, and the manual row must still be selected.
        LocationModeActivity again = open().get();
        assertTrue(selected(again, R.id.manually_iv));
        again.findViewById(R.id.save_power_rl).performClick();
        // Choosing save power stores 3@10. The test waits on the server value because the request
        // answers later.
        waitFor(() -> "3@10".equals(serverMode()));
        assertEquals("3@10", new TerminalDefault("20001").getConfig().workmode);
    }

    @Test
    public void modeRules() {
        // The workmode is seeded before login so that the terminal list the app loads already
        // carries 1@1.
        server.state().terminal("20001").getAsJsonObject("config").addProperty("workmode", "1@1");
        loginSeeded();
        LocationModeActivity activity = open().get();
        waitFor(() -> selected(activity, R.id.exactly_iv));
        // "1@1" is exact too, but choosing exact sends the exact mode "2@1"
        activity.findViewById(R.id.exactly_rl).performClick();
        waitFor(() -> !activity.isProgressShow());
        assertEquals("2@1", serverMode());
        // choosing the mode already chosen sends nothing (a request would show the progress)
        activity.findViewById(R.id.exactly_rl).performClick();
        assertFalse(activity.isProgressShow());
    }
}
