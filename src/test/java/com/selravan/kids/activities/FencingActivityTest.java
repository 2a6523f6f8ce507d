/*
 * Drives the watch's fence list and fence editor against the seeded test server, checking both
 * what the rows show and what the server stores. openList logs in, stores the window width and
 * opens the list for the first watch. openEditor launches the intent the list recorded, because
 * Robolectric only records a started activity and does not run it. save hands the editor's result
 * back to the list by hand. save and deleteAFence clear safeZooms first, so waiting for it to be
 * non-null means waiting for a fresh reload, and fence looks up what the server holds by name.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.mvp.map.MapUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fence list of the first watch and its editor, opened as the watch settings open them. */
public class FencingActivityTest extends AppTestBase {

    private FencingActivity openList() {
        loginSeeded();
        // the login screen stores the window width, which the editor's scale rests on
        new AppDefault().setWindowWidth(app.getResources().getDisplayMetrics().widthPixels);
        Intent intent = new Intent();
        intent.putExtra(BaseActivity.EXTRA_TERMINAL, new UserDefault(new AppDefault().getUserid()).getTerminals().get(0));
        FencingActivity list = launch(FencingActivity.class, intent);
        // The list counts as ready once safeZooms is set; later steps read its rows and its size.
        waitFor(() -> list.safeZooms != null);
        return list;
    }

    /** Title, info and size text of a row. */
    private static String row(FencingActivity list, int position) {
        // Passing null as the convert view makes the adapter build a fresh row from the current
        // data; the seeded school row gives "School|Diameter 600m".
        View v = list.safeListViewAdapter.getView(position, null, list.safety_listview);
        return text(v, R.id.safetylist_item_title) + "|" + text(v, R.id.safetylist_item_rect);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the editor the list started, and waits until the map shows the fence at zoom 15. */
    private FencingEditActivity_ openEditor(FencingActivity list) {
        // Robolectric records an activity started for a result instead of running it, so the
        // editor is launched here from that recorded intent.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        FencingEditActivity_ edit = launch(FencingEditActivity_.class, intent);
        // Lets 100 ms of posted main-thread work run before polling; the editor counts as ready
        // only once its map zoom reaches 15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> edit.zoom == 15f);
        return edit;
    }

    private static void rename(FencingEditActivity_ edit, String name) {
        // The name row opens a dialog with an edit box, where the name is typed and then confirmed
        // with OK; the editor can still refuse it, as fenceNamedLikeSchoolOrHomeIsRefused shows.
        edit.findViewById(R.id.fencing_name_rl).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.my_edit_et)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_edit_ok_btn).performClick();
    }

    /** Saves, hands the result back to the list and waits for the reloaded list. */
    private void save(FencingActivity list, FencingEditActivity_ edit, int rows) {
        // Cleared before saving so that the wait below returns only after the list has loaded
        // again, not on the old rows.
        list.safeZooms = null;
        edit.findViewById(R.id.title_bar_right_iv).performClick();
        waitFor(edit::isFinishing);
        // The editor finishes with result code 10087. The list is given that code by hand, with
        // the editor's own intent and no data, because Robolectric does not pass results between
        // activities on its own.
        assertEquals(10087, shadowOf(edit).getResultCode());
        shadowOf(list).receiveResult(edit.getIntent(), 10087, null);
        waitFor(() -> list.safeZooms != null);
        assertEquals(rows, list.safeZooms.size());
    }

    private JsonObject fence(String name) {
        // Scans the server's stored fences for the first one with exactly this fencingname. It
        // returns null when none matches, which makes the caller's next get throw.
        for (com.google.gson.JsonElement e : server.state().list("fences")) {
            if (name.equals(e.getAsJsonObject().get("fencingname").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void listShowsSchoolHomeAndFreeSlots() {
        FencingActivity list = openList();
        // Two seeded fences fill two rows, and the count label shows 8 free slots, so the add
        // button is visible.
        assertEquals(2, list.safeZooms.size());
        assertEquals("School|Diameter 600m", row(list, 0));
        assertEquals("Home|Length 180m,Width 180m", row(list, 1));
        assertEquals("8", ((TextView) list.findViewById(R.id.fencing_count_tv)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.add_fengcing_btn).getVisibility());
        // the school row's class time comes from the watch's silence periods
        waitFor(() -> list.silenceStr != null);
        // The class-time text is the label string, two spaces, then the periods separated by
        // single spaces.
        assertEquals(list.getString(R.string.fence_sblw_time) + "  08:00~12:00 13:30~17:00",
                text(list.safeListViewAdapter.getView(0, null, list.safety_listview), R.id.silent_time_tv));
    }

    @Test
    public void addCircleFenceWithName() {
        FencingActivity list = openList();
        list.findViewById(R.id.add_fengcing_btn).performClick();
        FencingEditActivity_ edit = openEditor(list);
        rename(edit, "Park");
        save(list, edit, 3);
        JsonObject park = fence("Park");
        // A new circle stores latitude and longitude times 10^6, then its radius in metres: here
        // the watch's position with 500 m, which the row shows as a 1000 m diameter. Type 1 marks
        // a circle.
        assertEquals("22543099,114057868,500", park.get("fencingdesc").getAsString());
        assertEquals(1, park.get("fencingtype").getAsInt());
        assertEquals("Park|Diameter 1000m", row(list, 2));
    }

    @Test
    public void saveBeforeTheWatchIsLocatedSavesNothing() {
        FencingActivity list = openList();
        // With the watch's stored position removed, the editor is launched straight from the
        // recorded intent, without waiting for zoom 15 as openEditor does. A save followed by one
        // second of idling must then leave the editor open and the fence count unchanged.
        server.state().terminal("20001").remove("location");
        int fences = server.state().list("fences").size();
        list.findViewById(R.id.add_fengcing_btn).performClick();
        FencingEditActivity_ edit = launch(FencingEditActivity_.class, shadowOf(list).getNextStartedActivityForResult().intent);
        edit.findViewById(R.id.title_bar_right_iv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!edit.isFinishing() && server.state().list("fences").size() == fences);
    }

    @Test
    public void addRectangleFenceWithName() {
        FencingActivity list = openList();
        list.findViewById(R.id.add_fengcing_btn).performClick();
        FencingEditActivity_ edit = openEditor(list);
        edit.findViewById(R.id.fencing_type_rect_btn).performClick();
        rename(edit, "Mall");
        save(list, edit, 3);
        JsonObject mall = fence("Mall");
        // The rectangle button makes the new fence type 2, stored as four ";"-separated parts
        // instead of a centre and radius; the row shows 1000 m sides.
        assertEquals(2, mall.get("fencingtype").getAsInt());
        assertEquals(4, mall.get("fencingdesc").getAsString().split(";").length);
        assertEquals("Mall|Length 1000m,Width 1000m", row(list, 2));
    }

    @Test
    public void editPlaceSizeAndNameOfAFence() {
        FencingActivity list = openList();
        list.safety_listview.performItemClick(null, 1, 0); // the school row, below the list header
        FencingEditActivity_ edit = openEditor(list);
        LatLng place = new LatLng(22.55, 114.06);
        // Moving the camera moves the fence centre; waiting until centerLatLng equals the place
        // makes sure the editor has taken it before the drag.
        edit.googleMap.moveCamera(CameraUpdateFactory.newLatLng(place));
        waitFor(() -> place.equals(edit.centerLatLng));
        // drag the circle's handle to 400 m from the centre: an 800 m circle
        int width = new AppDefault().getWindowWidth();
        LatLng left = edit.googleMap.getProjection().fromScreenLocation(new Point(0, 400));
        LatLng right = edit.googleMap.getProjection().fromScreenLocation(new Point(width, 400));
        // Pixels per metre at this zoom: the screen width in pixels divided by the ground distance
        // across the screen at y 400. The touches below are metres times meterPx, measured from
        // the centre of the fence view.
        float meterPx = width / MapUtil.calculateLineDistance(left.latitude, left.longitude, right.latitude, right.longitude);
        View fence = edit.findViewById(R.id.fencing);
        float cx = fence.getWidth() / 2f, cy = fence.getHeight() / 2f;
        // Pressing 300 m from the centre lands on the edge of the school's 600 m circle (radius
        // 300), and moving to 400 m before release sets the new radius.
        touch(fence, MotionEvent.ACTION_DOWN, cx + 300 * meterPx, cy);
        touch(fence, MotionEvent.ACTION_MOVE, cx + 400 * meterPx, cy);
        touch(fence, MotionEvent.ACTION_UP, cx + 400 * meterPx, cy);
        rename(edit, "Campus");
        save(list, edit, 2);
        JsonObject campus = fence("Campus");
        assertEquals("40001", campus.get("fencingid").getAsString());
        // The drag gives radius 400, and the place is stored scaled: 22.55 becomes 22550000 and
        // 114.06 becomes 114060000. The id stays 40001, so the fence was changed in place and the
        // list still has two rows.
        assertEquals("22550000,114060000,400", campus.get("fencingdesc").getAsString());
        assertEquals("Campus|Diameter 800m", row(list, 0));
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now; the last argument is meta state 0.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void deleteAFence() {
        FencingActivity list = openList();
        // Position 2 is the home row because position 0 is the list header; the long click opens a
        // confirm dialog.
        list.safety_listview.getOnItemLongClickListener().onItemLongClick(list.safety_listview, null, 2, 0); // home
        View sure = ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn);
        list.safeZooms = null;
        // The sure button is pressed with a down and up touch pair rather than performClick.
        touch(sure, MotionEvent.ACTION_DOWN, 1, 1);
        touch(sure, MotionEvent.ACTION_UP, 1, 1);
        waitFor(() -> list.safeZooms != null);
        assertNull(server.state().find("fences", "relationId", "41002"));
        assertEquals(list.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // the home row is the place to set up again
        assertTrue(list.safeZooms.get(1).semiFinished);
        assertEquals("Home|", row(list, 1));
    }

    @Test
    public void fenceNamedLikeSchoolOrHomeIsRefused() {
        FencingActivity list = openList();
        list.findViewById(R.id.add_fengcing_btn).performClick();
        FencingEditActivity_ edit = openEditor(list);
        // Both reserved names are refused, so the name keeps the default fence_area text and the
        // fence is saved under it as a third row. The server still holds only one fence with each
        // reserved name.
        rename(edit, list.getString(R.string.fence_school));
        rename(edit, list.getString(R.string.fence_home));
        assertEquals(list.getString(R.string.fence_area), ((TextView) edit.findViewById(R.id.fencing_name_tv)).getText().toString());
        save(list, edit, 3);
        assertEquals(1, server.state().findAll("fences", "fencingname", list.getString(R.string.fence_home)).size());
        assertEquals(1, server.state().findAll("fences", "fencingname", list.getString(R.string.fence_school)).size());
    }

    @Test
    public void noFreeSlotHidesAdd() {
        for (int i = 0; i < 8; i++) {
            // Eight copies of fence 40001 get new ids, for example fencingid 50000 and relationId
            // 51000 when i is 0. They are added before the list opens, so it loads ten fences.
            JsonObject f = server.state().find("fences", "fencingid", "40001").deepCopy();
            f.addProperty("fencingid", "5000" + i);
            f.addProperty("relationId", "5100" + i);
            f.addProperty("fencingcode", 0);
            server.state().list("fences").add(f);
        }
        FencingActivity list = openList();
        // With no free slots left, the count reads 0 and the add button is hidden but keeps its
        // space, since it is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.add_fengcing_btn).getVisibility());
        assertEquals("0", ((TextView) list.findViewById(R.id.fencing_count_tv)).getText().toString());
    }
}
