package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account wizards as a user goes through them: screens opened by clicks from the launcher's
 * login screen, verification codes read from the stand-in server's log.
 */
abstract class AccountTestBase extends AppTestBase {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void tapServerLog() {
        out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                log.write(b);
                out.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                log.write(b, off, len);
                out.write(b, off, len);
            }
        }, true));
    }

    @After
    public void untapServerLog() {
        System.setOut(out);
    }

    /** The last verification code the server logged for the account. */
    protected String codeFor(String account) {
        Matcher m = codes(account);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        if (code == null) {
            fail("no code logged for " + account);
        }
        return code;
    }

    protected int codesSent(String account) {
        Matcher m = codes(account);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    private Matcher codes(String account) {
        return Pattern.compile("verification code for " + Pattern.quote(account) + ": (\\d{6})").matcher(log.toString());
    }

    protected NewLoginActivity launchLogin() {
        return launch(NewLoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Clicks the view and opens the screen it starts. */
    protected <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
        return open(from, from.findViewById(viewId), cls);
    }

    protected <T extends Activity> T open(Activity from, View view, Class<T> cls) {
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** Hands the finished screen's result to the screen that started it. */
    protected void answer(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The page the wizard's pager shows. */
    protected static View page(Activity wizard) {
        ShadowLooper.idleMainLooper();
        ViewPager pager = wizard.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (pager.getAdapter().getItemPosition(child) == pager.getCurrentItem()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    protected static void type(Activity wizard, int id, String text) {
        ((TextView) page(wizard).findViewById(id)).setText(text);
    }

    protected static void click(Activity wizard, int id) {
        page(wizard).findViewById(id).performClick();
    }

    /** Waits for the page that holds the view to be shown. */
    protected static void waitForPage(Activity wizard, int id) {
        waitFor(() -> page(wizard).findViewById(id) != null);
    }

    /** Picks the country of that row on the chooser opened from the page, and returns to it. */
    protected void chooseCountry(Activity wizard, int row) {
        RChooseCountryActivity_ chooser = open(wizard, page(wizard).findViewById(R.id.choose_country_rl), RChooseCountryActivity_.class);
        ListView list = chooser.findViewById(R.id.country_lv);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        answer(wizard, chooser);
    }
}
