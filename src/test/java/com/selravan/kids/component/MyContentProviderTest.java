/*
 * Checks a round trip through the content provider's low-battery table: one row is inserted,
 * queried back by terminal id, and its flag read.
 */
package com.selravan.kids.component;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {

    @Test
    public void noticeStoredThroughTheProviderIsReadBack() {
        // Registering under this authority routes the resolver's calls for the low-battery URI to
        // MyContentProvider.
        Robolectric.setupContentProvider(MyContentProvider.class, "push.com.takit.gpspro");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("userid", "u1");
        values.put("terminalid", "t1");
        values.put("isread", 0);
        values.put("islowbat", 1);
        resolver.insert(MyContentProvider.ISLOWBAT_URI, values);

        // The ? placeholder takes its value from the argument array, so only rows for t1 match.
        Cursor cursor = resolver.query(MyContentProvider.ISLOWBAT_URI, null, "terminalid=?", new String[]{"t1"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("islowbat")));
        cursor.close();
    }
}
