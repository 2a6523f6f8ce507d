/*
 * Walks the registration wizard opened from the login screen, by phone and by email, together with
 * its refusal paths. Pages change and server replies arrive asynchronously, so each page is
 * reached through waitForPage. codeFor reads back the verification code the server issued, and
 * codesSent counts the sends. A finished registration hands its result back to the stored login
 * activity. That activity must then open RMainActivity_ logged in as the new account, with the
 * server holding the typed password and the app holding the server's userkey.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AccountTestBase {

    /**
     * Kept so that finishRegistration can hand the wizard's result back to the same login screen
     * that opened it.
     */
    private NewLoginActivity login;

    private RegisterActivity openRegister() {
        login = launchLogin();
        return open(login, R.id.rigister_tv, RegisterActivity.class);
    }

    /** The final page shows the account; its button returns to login, which opens the main screen logged in. */
    private void finishRegistration(RegisterActivity wizard, String account, String password) {
        // The last page's text is the your_account string followed directly by the account name.
        waitForPage(wizard, R.id.register_username_tv);
        assertEquals(wizard.getString(R.string.your_account) + account,
                ((TextView) page(wizard).findViewById(R.id.register_username_tv)).getText().toString());
        click(wizard, R.id.next_step_btn);
        assertTrue(wizard.isFinishing());
        // Delivers the finishing wizard's result to the login activity; the main screen is
        // expected only after this.
        answer(login, wizard);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(RMainActivity_.class.getName(), main.getComponent().getClassName());
        JsonObject user = server.state().userByName(account);
        assertEquals(password, user.get("password").getAsString());
        assertEquals(user.get("userkey").getAsString(), new AppDefault().getUserkey());
        assertEquals(account, new AppDefault().getUsername());
    }

    @Test
    public void registerByPhone() {
        RegisterActivity wizard = openRegister();
        wizard.findViewById(R.id.phone_regist_tv).performClick();
        // The country picked here must end up as the new user's country "852" on the server.
        chooseCountry(wizard, 1);
        type(wizard, R.id.register_username_et, "61234567");
        CheckBox agreement = page(wizard).findViewById(R.id.agreement_cb);
        // The next button follows the agreement box: unchecked disables it, and checked lets the
        // step to the code page go ahead.
        agreement.setChecked(false);
        assertFalse(page(wizard).findViewById(R.id.next_step_btn).isEnabled());
        agreement.setChecked(true);
        click(wizard, R.id.next_step_btn);
        waitForPage(wizard, R.id.register_validcode_et);
        // codeFor returns the code the server issued for this account, so the right code can be
        // typed.
        type(wizard, R.id.register_validcode_et, codeFor("61234567"));
        click(wizard, R.id.next_step_btn);
        type(wizard, R.id.register_password_et, "pass01");
        click(wizard, R.id.next_step_btn);
        finishRegistration(wizard, "61234567", "pass01");
        assertEquals("852", server.state().userByName("61234567").get("country").getAsString());
    }

    @Test
    public void registerByEmail() {
        RegisterActivity wizard = openRegister();
        // The email tab takes both an email and a phone number, and moves on with the title bar's
        // next arrow instead of next_step_btn.
        type(wizard, R.id.register_username_et, "new@mail.test");
        type(wizard, R.id.phone_number_et, "13900000001");
        wizard.findViewById(R.id.title_next_iv).performClick();
        waitForPage(wizard, R.id.register_validcode_et);
        type(wizard, R.id.register_validcode_et, codeFor("new@mail.test"));
        click(wizard, R.id.next_step_btn);
        type(wizard, R.id.register_password_et, "pass02");
        click(wizard, R.id.next_step_btn);
        finishRegistration(wizard, "new@mail.test", "pass02");
        assertEquals("13900000001", server.state().userByName("new@mail.test").get("phone").getAsString());
    }

    @Test
    public void switchingTabsAfterTheCodePageStartsTheOtherWizardAfresh() {
        RegisterActivity wizard = openRegister();
        type(wizard, R.id.register_username_et, "new@mail.test");
        type(wizard, R.id.phone_number_et, "13900000001");
        wizard.findViewById(R.id.title_next_iv).performClick();
        waitForPage(wizard, R.id.register_validcode_et);
        // Switching to the phone tab while on the code page must restart that wizard: exactly one
        // code goes to the new number, and the code page names it.
        wizard.findViewById(R.id.phone_regist_tv).performClick();
        chooseCountry(wizard, 0);
        type(wizard, R.id.register_username_et, "13900000002");
        click(wizard, R.id.next_step_btn);
        waitFor(() -> codesSent("13900000002") == 1);
        waitForPage(wizard, R.id.register_validcode_et);
        assertEquals("13900000002", ((TextView) page(wizard).findViewById(R.id.username_tv)).getText().toString());
    }

    @Test
    public void agreementOpensFromTheRegisterPage() {
        RegisterActivity wizard = openRegister();
        AgreementActivity agreement = open(wizard, page(wizard).findViewById(R.id.agreement_tv), AgreementActivity.class);
        assertEquals(agreement.getString(R.string.user_agreement),
                ((TextView) agreement.findViewById(R.id.title_bar_title_tv)).getText().toString());
    }

    @Test
    public void takenNameIsRefusedWithCode2Message() {
        RegisterActivity wizard = openRegister();
        wizard.findViewById(R.id.phone_regist_tv).performClick();
        chooseCountry(wizard, 0);
        type(wizard, R.id.register_username_et, "13800000000");
        click(wizard, R.id.next_step_btn);
        // The taken name is refused before any code is sent, and the wizard stays on its first
        // page with the name field.
        waitFor(() -> wizard.getString(R.string.username_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, codesSent("13800000000"));
        assertTrue(page(wizard).findViewById(R.id.register_username_et) != null);
    }

    @Test
    public void wrongCodeIsRefusedWithCode6Message() {
        RegisterActivity wizard = openRegister();
        type(wizard, R.id.register_username_et, "new@mail.test");
        type(wizard, R.id.phone_number_et, "13900000001");
        wizard.findViewById(R.id.title_next_iv).performClick();
        waitForPage(wizard, R.id.register_validcode_et);
        // Picks a code that always differs from the real one, whichever of the two values it is.
        type(wizard, R.id.register_validcode_et, codeFor("new@mail.test").equals("111111") ? "222222" : "111111");
        click(wizard, R.id.next_step_btn);
        type(wizard, R.id.register_password_et, "pass02");
        click(wizard, R.id.next_step_btn);
        // The refusal arrives after the password step, and afterwards the server has no user by
        // that name.
        waitFor(() -> wizard.getString(R.string.validcode_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.state().userByName("new@mail.test"));
    }

    @Test
    public void emailAndPhoneMustMatchThePagePatterns() {
        RegisterActivity wizard = openRegister();
        type(wizard, R.id.register_username_et, "new@mail");
        type(wizard, R.id.phone_number_et, "13900000001");
        wizard.findViewById(R.id.title_next_iv).performClick();
        assertEquals(wizard.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        type(wizard, R.id.register_username_et, "new@mail.test");
        type(wizard, R.id.phone_number_et, "139-0");
        wizard.findViewById(R.id.title_next_iv).performClick();
        assertEquals(wizard.getString(R.string.no_phone_number), ShadowToast.getTextOfLatestToast());
        assertFalse(wizard.isProgressShow());
        assertEquals(0, codesSent("new@mail.test"));
    }
}
