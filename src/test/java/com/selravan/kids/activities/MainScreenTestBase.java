/*
 * Lets main screen tests reach those screens through the real login flow. Each screen opened is
 * tracked with its controller, so close() can run the pause, stop and destroy sequence Android
 * would, and the @After method closes whatever a test left open. follow() checks and opens the
 * activity the last action started, and runService() runs intent services the app started, since
 * none run on their own. The login helpers chain these steps and wait until the map has a marker
 * and the address is filled in.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.network.socket.response.TerminallistResult;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screens reached as the app reaches them: RMainActivity_ from the launcher's login
 * screen, SBMainActivity_ after logging out on the app settings and in again on LoginActivity.
 */
abstract class MainScreenTestBase extends AppTestBase {
    /**
     * Controllers of the screens still open, oldest first, which close() removes as it finishes
     * them.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // close() always removes the first entry here, so the loop ends once every tracked screen
        // is closed.
        while (!screens.isEmpty()) {
            close(screens.get(0).get());
        }
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start, resume and visible before the test uses
        // it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Stops and destroys the screen, as Android does after finish(). */
    void close(Activity screen) {
        // The method returns right after removing the entry, so the loop never goes on over the
        // changed list. A screen that is not tracked is left alone.
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get() == screen) {
                screens.remove(c);
                c.pause().stop().destroy();
                return;
            }
        }
    }

    /** The screen the last action started, checked and opened. */
    <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    /** Runs the intent service the app started last of that class (Robolectric starts none). */
    void runService(Class<? extends IntentService> cls) {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] started = {null};
        waitFor(() -> {
            // The search stops at the first intent of the class. Intents of other classes taken
            // off the queue before it are lost.
            for (Intent i; started[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        Robolectric.buildIntentService(cls, started[0]).create().handleIntent();
    }

    <T extends Activity> T logIn(Activity login, Class<T> main) {
        ((EditText) login.findViewById(R.id.username_et)).setText("13800000000");
        ((EditText) login.findViewById(R.id.email_password_et)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        runService(InitContextIntentService.class);
        // Peeking waits for the main screen's start without taking it, which leaves the intent for
        // follow() to check.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        return follow(login, main);
    }

    NewLoginActivity launcher() {
        // The screen is built with the package's launch intent, as the launcher would start it.
        return open(NewLoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    RMainActivity_ logInToRMain() {
        RMainActivity_ main = logIn(launcher(), RMainActivity_.class);
        waitFor(() -> hasMarker(main.googleMap) && text(main, R.id.address_tv).length() > 0);
        return main;
    }

    /** Logs out on the app settings (event "2") and in again on LoginActivity. */
    SBMainActivity_ logInToSBMain() {
        RMainActivity_ rmain = logInToRMain();
        rmain.findViewById(R.id.app_setting_btn).performClick();
        AppSettingActivity_ settings = follow(rmain, AppSettingActivity_.class);
        settings.findViewById(R.id.exit_account).performClick();
        assertTrue(rmain.isFinishing());
        // Logging out clears the stored user key.
        assertNull(new AppDefault().getUserkey());
        LoginActivity login = follow(rmain, LoginActivity.class);
        // Both screens are closed before logging in again, so only the login screen and the new
        // main screen stay open.
        close(rmain);
        close(settings);
        SBMainActivity_ main = logIn(login, SBMainActivity_.class);
        waitFor(() -> hasMarker(main.googleMap) && text(main, R.id.address_tv).length() > 0);
        return main;
    }

    static boolean hasMarker(GoogleMap map) {
        return map != null && !map.getMarkers().isEmpty();
    }

    static LatLng marker(GoogleMap map) {
        // Fails unless the map has exactly one marker.
        assertEquals(1, map.getMarkers().size());
        return map.getMarkers().get(0).getPosition();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The watch the last started screen was given. */
    static String watchOf(Intent intent) {
        return ((TerminallistResult.Terminal) intent.getParcelableExtra("terminal")).terminalid;
    }

    JsonObject watchOnServer(String terminalid) {
        return server.state().terminal(terminalid);
    }
}
