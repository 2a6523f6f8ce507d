/*
 * Exercises the second login screen. Toggling to phone login shows the country row, and logging in
 * without a country is refused by a toast. A country is then chosen on the country screen, whose
 * result is handed back by hand. After the login intent service has been run, the country code is
 * stored and SBMainActivity_ is started.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.config.userdefault.AppDefault;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The second login screen (reached on logging out of a main screen). */
public class LoginActivityTest extends AppTestBase {

    @Test
    public void switchToPhoneLoginChooseCountryAndLogInOpensMainScreen() {
        LoginActivity activity = launch(LoginActivity.class, null);
        View countryRow = activity.findViewById(R.id.choose_country_rl);
        // Email login hides the country row, and each click on choose_login_tv toggles the mode.
        // The third click leaves phone login on.
        assertEquals(View.GONE, countryRow.getVisibility());
        activity.findViewById(R.id.choose_login_tv).performClick();
        assertEquals(View.VISIBLE, countryRow.getVisibility());
        activity.findViewById(R.id.choose_login_tv).performClick();
        assertEquals(View.GONE, countryRow.getVisibility());
        activity.findViewById(R.id.choose_login_tv).performClick();

        ((EditText) activity.findViewById(R.id.username_et)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.email_password_et)).setText("123456");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.select_contury), ShadowToast.getTextOfLatestToast());
        // No service was started, so the missing country is caught before any request is made.
        assertNull(shadowOf(app).getNextStartedService());

        // a phone account of another country is refused
        logInWithCountry(activity, "+852");
        // With +852 the seeded phone number is refused with the same toast as a wrong password.
        assertEquals(activity.getString(R.string.account_password_wrong), ShadowToast.getTextOfLatestToast());
        logInWithCountry(activity, "+86");
        // The stored country is the dialing code without its plus sign.
        assertEquals("86", new AppDefault().getCountry());
        assertEquals(SBMainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void logInWithCountry(LoginActivity activity, String number) {
        activity.findViewById(R.id.choose_country_rl).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        RChooseCountryActivity_ chooser = launch(RChooseCountryActivity_.class, new Intent(choose));
        ListView list = chooser.findViewById(R.id.country_lv);
        // The row index is the code's position in country_numbers, which assumes the list shows
        // its rows in that array's order.
        int row = Arrays.asList(chooser.getResources().getStringArray(R.array.country_numbers)).indexOf(number);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The chooser's result code and intent are handed to the login screen as the answer to the
        // same intent, since Robolectric passes no results between activities.
        shadowOf(activity).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        activity.findViewById(R.id.login_btn).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric runs no started service, so the login service the click started is built and
        // run here.
        Robolectric.buildIntentService(InitContextIntentService.class, service).create().handleIntent();
        waitFor(() -> !activity.isProgressShow());
    }
}
