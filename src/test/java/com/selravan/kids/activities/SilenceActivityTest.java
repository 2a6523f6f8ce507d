/*
 * Opens SilenceActivity for the seeded user's first watch and expects the two silence periods from
 * the server, in order. It then deletes the first period through its row button and the confirming
 * dialog. The server entry, the list row and a success toast must all follow.
 */
package com.selravan.kids.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SilenceActivityTest extends AppTestBase {

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so any
     * position can be read without layout.
     */
    private static String row(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.silence_time_tv)).getText().toString();
    }

    @Test
    public void silencePeriodsListedAndDeleted() {
        loginSeeded();
        Intent intent = new Intent();
        intent.putExtra(BaseActivity.EXTRA_TERMINAL, new UserDefault(new AppDefault().getUserid()).getTerminals().get(0));
        SilenceActivity activity = launch(SilenceActivity.class, intent);
        ListView list = (ListView) activity.findViewById(R.id.silence_listview);
        // Periods load asynchronously, so the count is awaited before any row is read.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("08:00~12:00", row(list, 0));
        assertEquals("13:30~17:00", row(list, 1));

        list.getAdapter().getView(0, null, list).findViewById(R.id.silence_delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Silence 42001 is the first row, so its removal on the server shows that the right period
        // was deleted.
        assertNull(server.state().find("silences", "silenceid", "42001"));
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13:30~17:00", row(list, 0));
    }
}
