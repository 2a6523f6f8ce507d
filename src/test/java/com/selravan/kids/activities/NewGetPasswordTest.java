/*
 * Runs the password reset wizard opened from the launcher login screen, once by phone and once by
 * email. The wizard goes through account, verification code, new password and a success page whose
 * last button has the login screen log in. Each reset is checked on the server and by the old
 * password no longer working. Other tests cover resending the code after its countdown and an
 * unknown account.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.component.InitContextIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewGetPasswordTest extends AccountTestBase {

    /**
     * Kept so that finishReset can send the wizard's result back to the login screen and read what
     * the login screen starts.
     */
    private NewLoginActivity login;

    private NewGetPassword openReset() {
        login = launchLogin();
        return open(login, R.id.forgotPassword_tv, NewGetPassword.class);
    }

    /** Code, new password, the success page; its button has the login screen log in with the new password. */
    private void finishReset(NewGetPassword wizard, String account, String country, String oldPassword) {
        click(wizard, R.id.next_step_btn);
        // The code field appears only after the account page is accepted, so the test waits for
        // that page.
        waitForPage(wizard, R.id.register_validcode_et);
        type(wizard, R.id.register_validcode_et, codeFor(account));
        click(wizard, R.id.next_step_btn);
        type(wizard, R.id.register_password_et, "newpw9");
        click(wizard, R.id.next_step_btn);
        waitForPage(wizard, R.id.success_title_tv);
        assertTrue(((TextView) page(wizard).findViewById(R.id.register_username_tv)).getText().toString().endsWith(account));
        click(wizard, R.id.next_step_btn);
        // The wizard's result is given to the login screen, which then starts the login service.
        answer(login, wizard);
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric runs no started service, so the login service is built and run here.
        Robolectric.buildIntentService(InitContextIntentService.class, service).create().handleIntent();
        waitFor(() -> !login.isProgressShow());
        assertEquals(RMainActivity_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("newpw9", server.state().userByName(account).get("password").getAsString());
        // After the reset the old password must no longer log in.
        assertNotEquals(InitContextIntentService.SUCCESS, login(account, oldPassword, country));
    }

    @Test
    public void resetByPhone() {
        NewGetPassword wizard = openReset();
        wizard.findViewById(R.id.phone_regist_tv).performClick();
        // The phone test later logs in with country 86, so row 0 of the chooser is expected to
        // give that code.
        chooseCountry(wizard, 0);
        type(wizard, R.id.register_username_et, "13800000000");
        finishReset(wizard, "13800000000", "86", "123456");
    }

    @Test
    public void resetByEmail() {
        NewGetPassword wizard = openReset();
        type(wizard, R.id.register_username_et, "parent2@mail.test");
        finishReset(wizard, "parent2@mail.test", "", "123456");
    }

    @Test
    public void resendAfterTheCountdownSendsANewResetCode() {
        NewGetPassword wizard = openReset();
        type(wizard, R.id.register_username_et, "parent2@mail.test");
        click(wizard, R.id.next_step_btn);
        waitForPage(wizard, R.id.get_validcode_btn);
        // The resend button stays disabled while its countdown runs.
        assertFalse(page(wizard).findViewById(R.id.get_validcode_btn).isEnabled());
        // Advancing the main looper 121 seconds runs past the countdown, which enables the button
        // again.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        click(wizard, R.id.get_validcode_btn);
        // A second code sent for the account shows that the resend went through.
        waitFor(() -> codesSent("parent2@mail.test") == 2);
        type(wizard, R.id.register_validcode_et, codeFor("parent2@mail.test"));
        click(wizard, R.id.next_step_btn);
        type(wizard, R.id.register_password_et, "newpw9");
        click(wizard, R.id.next_step_btn);
        waitForPage(wizard, R.id.success_title_tv);
    }

    @Test
    public void unknownAccountIsRefused() {
        NewGetPassword wizard = openReset();
        type(wizard, R.id.register_username_et, "nobody@mail.test");
        click(wizard, R.id.next_step_btn);
        waitFor(() -> wizard.getString(R.string.phonenumber_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the wizard stays on the account page, where the account field is still shown.
        assertTrue(page(wizard).findViewById(R.id.register_username_et) != null);
    }
}
