package com.selravan.kids;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.component.MySqlitOpenHelper;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.CacheEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app as Android starts it (MyApplication from the manifest), the
 * manifest's permissions granted, and a fresh stand-in server on loopback that server_config
 * points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
    protected MyApplication app;
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        CacheEntry.clear();
        server = StandInServer.start(null);
        server.writeConfig(app.getFilesDir());
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** The app's message store (MySqlitOpenHelper) is a process-wide singleton: each test gets a new one. */
    @Before
    public void newMessageStore() throws Exception {
        Field helper = MySqlitOpenHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** The app's language choice sets the JVM's default locale: the next test starts from the first one. */
    private static final Locale START_LOCALE = Locale.getDefault();

    @After
    public void stopServer() {
        server.stop();
        Locale.setDefault(START_LOCALE);
    }

    /** Logs in as the login screens do: the account is stored, then InitContextIntentService runs. */
    protected int login(String username, String password, String country) {
        AppDefault appDefault = new AppDefault();
        appDefault.setUsername(username);
        appDefault.setPassword(password);
        appDefault.setCountry(country);
        app.setIsRunningForeground(AppTestBase.class, true);
        final int[] code = {0};
        Intent intent = new Intent(app, InitContextIntentService.class);
        intent.putExtra(InitContextIntentService.RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
            }
        });
        Robolectric.buildIntentService(InitContextIntentService.class, intent).create().handleIntent();
        return code[0];
    }

    /** Logs in with the seeded account that has two watches. */
    protected void loginSeeded() {
        if (login("13800000000", "123456", "86") != InitContextIntentService.SUCCESS) {
            fail("seeded login failed");
        }
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(app, cls);
        }
        intent.setClass(app, cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000; // beyond the app's 15 s socket timeout
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }
}
