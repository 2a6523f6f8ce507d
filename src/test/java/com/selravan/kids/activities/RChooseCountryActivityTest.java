/*
 * Opens registration from the login screen, switches to the phone tab and picks country index 3
 * through the inherited chooseCountry helper; the current wizard page must then show that
 * country's name string and the +886 code.
 */
package com.selravan.kids.activities;

import android.widget.TextView;

import com.selravan.kids.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RChooseCountryActivityTest extends AccountTestBase {

    @Test
    public void chosenCountryShowsOnTheCallingPage() {
        RegisterActivity wizard = open(launchLogin(), R.id.rigister_tv, RegisterActivity.class);
        wizard.findViewById(R.id.phone_regist_tv).performClick();
        chooseCountry(wizard, 3);
        assertEquals(wizard.getString(R.string.regist_Taiwan),
                ((TextView) page(wizard).findViewById(R.id.choosed_contry_name_tv)).getText().toString());
        assertEquals("+886", ((TextView) page(wizard).findViewById(R.id.choosed_contry_number_et)).getText().toString());
    }
}
