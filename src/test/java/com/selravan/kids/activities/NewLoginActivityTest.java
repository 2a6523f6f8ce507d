/*
 * Drives the launcher's login screen under Robolectric. Each test starts NewLoginActivity from the
 * launch intent the package manager resolves, fills the account fields and clicks login. A login
 * that reaches the server is followed through by building and handling the started
 * InitContextIntentService by hand, then waiting for the progress indicator to clear. Only then
 * does the test check the next activity, the stored account or the error toast. The app, the
 * server and the launch and waiting helpers are inherited from AppTestBase.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.widget.EditText;

import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewLoginActivityTest extends AppTestBase {

    /**
     * Asserting the resolved component first ties every test to the manifest's launcher entry, so
     * the tests fail if another activity becomes the entry point.
     */
    private NewLoginActivity launchFromManifest() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(NewLoginActivity.class.getName(), launch.getComponent().getClassName());
        return launch(NewLoginActivity.class, launch);
    }

    @Test
    public void appStartShowsLoginScreenAfterApplicationSetup() {
        NewLoginActivity activity = launchFromManifest();
        assertNotNull(activity.findViewById(R.id.login_btn));
        // Application setup must have created both folders and the icon files before the login
        // screen appears; length() is 0 for a missing file, so these checks reject both absent and
        // empty icons.
        assertTrue(new File(Constants.ICON_PATH).isDirectory());
        assertTrue(new File(Constants.CHAT_PATH).isDirectory());
        assertTrue(new File(AppDefault.getDefaultIconPath(app)).length() > 0);
        assertTrue(new File(AppDefault.getarticleIconPath(app)).length() > 0);
        assertNotNull(new AppDefault().getLanguageLocale());
    }

    @Test
    public void emptyAccountShowsInputEmptyAndSendsNothing() {
        NewLoginActivity activity = launchFromManifest();
        ((EditText) activity.findViewById(R.id.email_password_et)).setText("123456");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Shared by the success and failure tests. Robolectric only records a started service, so it
     * is built and handled here with the captured intent, and the wait lets the reply reach the
     * activity before any assertion.
     */
    private NewLoginActivity logIn(String password) {
        NewLoginActivity activity = launchFromManifest();
        ((EditText) activity.findViewById(R.id.username_et)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.email_password_et)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(InitContextIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(InitContextIntentService.class, service).create().handleIntent();
        waitFor(() -> !activity.isProgressShow());
        return activity;
    }

    @Test
    public void loginStoresTheAccountAndOpensMainScreen() {
        new AppDefault().setCountry("852"); // left by a phone account registered with Hong Kong
        NewLoginActivity activity = logIn("123456");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RMainActivity_.class.getName(), next.getComponent().getClassName());
        AppDefault appDefault = new AppDefault();
        assertNotNull(appDefault.getUserkey());
        // The seeded account owns two watches, and both must be stored under the user id that the
        // login saved.
        assertEquals(2, new UserDefault(appDefault.getUserid()).getTerminals().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() {
        // Same account with another password: a toast, no next screen, and the activity stays
        // open.
        NewLoginActivity activity = logIn("654321");
        assertEquals(activity.getString(R.string.account_password_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
