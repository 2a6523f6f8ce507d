/*
 * Robolectric tests of the language screen, reached here from the login screen. One test picks a
 * row, saves, and checks that the login screen started next uses that locale. The other saves
 * without picking and checks that the stored setting keeps following the JVM default locale. Both
 * tests put back the default locale captured at the start, because Locale.setDefault changes it
 * for the whole process.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.widget.ListView;

import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppLanguageActivityTest extends AccountTestBase {

    @Test
    public void languageChosenFromLoginComesBackOnTheLoginScreen() {
        Locale before = Locale.getDefault();
        try {
            AppLanguageActivity_ language = open(launchLogin(), R.id.language_tv, AppLanguageActivity_.class);
            ListView list = language.findViewById(R.id.listview);
            // Runs pending main-thread work so the ListView has created its visible rows; before
            // that, getChildAt returns null.
            ShadowLooper.idleMainLooper();
            // Uses the sixth visible row, so this depends on the list's order.
            list.getChildAt(5).findViewById(R.id.it_language_rl).performClick(); // Français
            // The title bar's right icon saves the choice; after it the screen is finishing and
            // has started the login screen.
            language.findViewById(R.id.title_bar_right_iv).performClick();
            assertTrue(language.isFinishing());
            Intent back = shadowOf(language).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
            LoginActivity login = launch(LoginActivity.class, back);
            // Read from the new login screen's own resources, so the locale must have been applied
            // to that screen, not just stored.
            assertEquals(new Locale("fr", "EQC"), login.getResources().getConfiguration().getLocales().get(0));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void savingAutomaticKeepsFollowingTheSystem() {
        Locale before = Locale.getDefault();
        try {
            // with a country and, taking the other branch, without one
            for (Locale system : new Locale[]{Locale.US, new Locale("es")}) {
                // Set before the screen opens, so the screen sees this locale as the system one
                // when it saves.
                Locale.setDefault(system);
                AppLanguageActivity_ language = open(launchLogin(), R.id.language_tv, AppLanguageActivity_.class);
                language.findViewById(R.id.title_bar_right_iv).performClick();
                // Changed after saving: if a fixed locale had been stored, the getter would still
                // return US or es rather than GERMANY.
                Locale.setDefault(Locale.GERMANY);
                assertEquals(Locale.GERMANY, new AppDefault().getLanguageLocale());
            }
        } finally {
            Locale.setDefault(before);
        }
    }
}
