/*
 * Tests of the family screen of watch 20001, run under Robolectric against the in-memory server
 * state that AppTestBase provides. Each test may first change that state (the watch's config,
 * extra white-list rows), then logs in, opens the screen, drives it through clicks, long-presses
 * and the dialogs they open, and waits with waitFor before asserting. The assertions read three
 * things: the groups the list shows, the server records, and the strings the screen posts on
 * EventBus, which the Events subscriber collects. The Contacts provider stands in for the phone's
 * address book, both for the contact picker and for looking up a listed number's name.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.R;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.network.socket.response.TerminallistResult.Terminal;
import com.selravan.kids.view.FamilyListItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FamilyActivityTest extends AppTestBase {

    /** The phone's contacts: contact 7 has "137 0000 0003"; 13700000001 is "Granny Smith". */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true tells Android that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, so the one value of a row lands in the
            // first requested column; every other query gets the same columns and no rows.
            MatrixCursor c = new MatrixCursor(projection);
            // Only this exact selection string matches; a selection written another way, or passed
            // with arguments, returns no row.
            if (uri.getPath().startsWith("/data/phones") && "contact_id=7".equals(selection)) {
                c.addRow(new Object[]{"137 0000 0003"});
            } else if (uri.getPath().startsWith("/phone_lookup/") && "13700000001".equals(uri.getLastPathSegment())) {
                c.addRow(new Object[]{"Granny Smith"});
            }
            return c;
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** The screens' events (org.greenrobot EventBus). */
    public static class Events {
        /**
         * Messages are kept in the order they arrive, duplicates included; the tests only ask
         * whether a message is present.
         */
        public final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(StringMessage m) {
            got.add(m.msg);
        }
    }

    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * list.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        // Registered under the contacts authority, so the screen's contact queries through the
        // content resolver reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Registered before each test and unregistered after it, so a later test's posts never
        // reach this instance.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    private JsonObject config() {
        // This is the live object in the server state, so addProperty changes what the server
        // reports for 20001; the tests make such changes before logging in.
        return server.state().terminal("20001").getAsJsonObject("config");
    }

    private static Terminal watch(String id) {
        // Reads the watches stored for the logged-in user, so a login must come first; an unknown
        // id fails the test.
        for (Terminal t : new UserDefault(new AppDefault().getUserid()).getTerminals()) {
            if (t.terminalid.equals(id)) {
                return t;
            }
        }
        throw new AssertionError("no watch " + id);
    }

    /** The family screen of watch 20001 as the main screen opens it, once its lists are shown. */
    private FamilyActivity open() {
        Intent intent = new Intent();
        intent.putExtra("terminal", watch("20001"));
        FamilyActivity a = launch(FamilyActivity.class, intent);
        // The progress indicator is hidden once the lists are loaded; only then are groups and
        // counts meaningful.
        waitFor(() -> !a.isProgressShow());
        return a;
    }

    /** The groups shown: per group its title, then "name/number" of each member. */
    private static List<List<String>> groups(FamilyActivity a) {
        // Each inner list starts with the group's title, followed by one "name/number" string per
        // member row, for example "[Admin, Me/13800000000]".
        List<List<String>> out = new ArrayList<>();
        for (FamilyListItem item : items(a)) {
            List<String> g = new ArrayList<>();
            g.add(text(item, R.id.family_group_title_tv));
            LinearLayout rows = item.findViewById(R.id.family_group_members_ll);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                g.add(text(row, R.id.family_member_name_tv) + "/" + text(row, R.id.family_member_phone_tv));
            }
            out.add(g);
        }
        return out;
    }

    private static List<FamilyListItem> items(FamilyActivity a) {
        ListView list = a.findViewById(R.id.family_listview);
        ListAdapter adapter = list.getAdapter();
        List<FamilyListItem> items = new ArrayList<>();
        // Passing a null convertView builds a fresh view at each position. Views that are not
        // FamilyListItem are skipped, so the group indexes used by groups and longPress count
        // FamilyListItem views only.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v instanceof FamilyListItem) {
                items.add((FamilyListItem) v);
            }
        }
        return items;
    }

    /** Long-presses a member row: group index, row index. */
    private static void longPress(FamilyActivity a, int group, int row) {
        LinearLayout rows = items(a).get(group).findViewById(R.id.family_group_members_ll);
        // performLongClick returns true only when a listener handled the press, so a row without a
        // long-press action fails the test here.
        assertTrue(rows.getChildAt(row).performLongClick());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        // Always the most recently shown dialog, so click and type act on whichever dialog opened
        // last.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(int id) {
        dialog().findViewById(id).performClick();
    }

    /** Types into the open member dialog and presses OK. */
    private static void type(String relation, String phone) {
        ((EditText) dialog().findViewById(R.id.edit_relation_et)).setText(relation);
        // With a null phone the field keeps whatever it already holds, such as a number that
        // pickContact put there.
        if (phone != null) {
            ((EditText) dialog().findViewById(R.id.edit_phone_et)).setText(phone);
        }
        click(R.id.edit_ok_btn);
    }

    /** Opens the contact picker of the open member dialog and answers it with contact 7. */
    private static void pickContact(FamilyActivity a) {
        click(R.id.edit_contacts_btn);
        // The screen must have started an ACTION_PICK activity for a result; the reply carries the
        // URI of contact 7, which Contacts answers with "137 0000 0003".
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
    }

    private List<String> whiteNumbers() {
        List<String> numbers = new ArrayList<>();
        // Numbers come back in the order of the server's white-list rows for 20001.
        for (JsonObject w : server.state().findAll("whitelist", "terminalid", "20001")) {
            numbers.add(w.get("phonenumber").getAsString());
        }
        return numbers;
    }

    /** The seeded account that watches 20001 without owning it. */
    private void loginWatcher() {
        assertEquals(InitContextIntentService.SUCCESS, login("parent2@mail.test", "123456", ""));
    }

    private JsonObject link(String userterminalid) {
        return server.state().userTerminal(userterminalid);
    }

    @Test
    public void listShowsAdminWatchersWhiteListAndFreePlaces() {
        loginSeeded();
        FamilyActivity a = open();
        List<List<String>> g = groups(a);
        // Three groups, Admin, Watchers and White list; no Friends group appears while shake is
        // off.
        assertEquals(3, g.size());
        assertEquals("[Admin, Me/13800000000]", g.get(0).toString());
        assertEquals("Watchers", g.get(1).get(0));
        // The title plus one watcher row.
        assertEquals(2, g.get(1).size());
        // a listed number found in the contacts shows the contact's name
        assertEquals("[White list, Granny Smith/13700000001]", g.get(2).toString());
        // 30 places less 2 watchers and 1 number; friends are not asked for while shake is off
        assertEquals("27", text(a, R.id.family_count_tv));
        // The friend count stays empty while shake is off.
        assertEquals("", text(a, R.id.friend_count_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_family_btn).getVisibility());
    }

    @Test
    public void friendsFollowTheListWithTheirFreePlacesWhenShakeIsOn() {
        // Turning shake on before the login makes the screen load friends as well.
        config().addProperty("shake", 1);
        loginSeeded();
        FamilyActivity a = open();
        // The Friends group is waited for on its own, beyond the wait inside open().
        waitFor(() -> groups(a).size() == 4);
        assertEquals("Friends", groups(a).get(3).get(0));
        assertTrue(groups(a).get(3).get(1).endsWith("/13900000009"));
        assertEquals("9", text(a, R.id.friend_count_tv));
    }

    @Test
    public void addTypedNumberToWhiteList() {
        // Adding only works with confirmation on; ownerMistakesSwitchOffAndNumberAlreadyListed
        // shows the toast given when it is off.
        config().addProperty("confirmstate", 1);
        loginSeeded();
        FamilyActivity a = open();
        a.findViewById(R.id.add_family_btn).performClick();
        type("Uncle", "13700000002");
        // The title plus two numbers: the seeded one and the new one.
        waitFor(() -> groups(a).get(2).size() == 3);
        assertEquals("[13700000001, 13700000002]", whiteNumbers().toString());
        assertEquals("Uncle", server.state().find("whitelist", "phonenumber", "13700000002").get("phonename").getAsString());
        // One more number than the seeded list: 27 becomes 26.
        assertEquals("26", text(a, R.id.family_count_tv));
        assertTrue(events.got.contains("11"));
    }

    @Test
    public void addNumberPickedFromContacts() {
        config().addProperty("confirmstate", 1);
        loginSeeded();
        FamilyActivity a = open();
        a.findViewById(R.id.add_family_btn).performClick();
        pickContact(a);
        // The spaces of the contact's "137 0000 0003" are gone from the field.
        assertEquals("13700000003", ((EditText) dialog().findViewById(R.id.edit_phone_et)).getText().toString());
        type("Aunt", null);
        waitFor(() -> whiteNumbers().contains("13700000003"));
    }

    @Test
    public void editWhiteListNumber() {
        loginSeeded();
        FamilyActivity a = open();
        // Group 2, row 0 is the seeded Granny Smith entry, whose server row has phoneid 44001.
        longPress(a, 2, 0);
        click(R.id.multi_btn1);
        assertEquals("13700000001", ((EditText) dialog().findViewById(R.id.edit_phone_et)).getText().toString());
        type("Nana", "13700000009");
        waitFor(() -> groups(a).get(2).get(1).endsWith("/13700000009"));
        // The same phoneid still holds the new name and number, so the edit changes the record in
        // place.
        JsonObject w = server.state().find("whitelist", "phoneid", "44001");
        assertEquals("Nana", w.get("phonename").getAsString());
        assertEquals("13700000009", w.get("phonenumber").getAsString());
    }

    @Test
    public void deleteWhiteListNumberWithDeleteButton() {
        loginSeeded();
        FamilyActivity a = open();
        a.findViewById(R.id.delete_family_btn).performClick();
        ListView choices = dialog().findViewById(R.id.delete_family_listview);
        // Three rows to choose from; checking position 2 and confirming empties the white list, so
        // that position is the listed number.
        assertEquals(3, choices.getCount());
        choices.setItemChecked(2, true);
        click(R.id.delete_family_ok_btn);
        // Once the white list is empty, its group is no longer shown, so three groups become two.
        waitFor(() -> groups(a).size() == 2);
        assertTrue(whiteNumbers().isEmpty());
        // With no listed number left, only the 2 watchers count against the 30 places: 27 becomes
        // 28.
        assertEquals("28", text(a, R.id.family_count_tv));
    }

    @Test
    public void editOwnRelationAndPhonePickedFromContacts() {
        loginSeeded();
        FamilyActivity a = open();
        // Group 0, row 0 is the logged-in admin's own entry.
        longPress(a, 0, 0);
        click(R.id.multi_btn1);
        // the number picked goes into this dialog, not into an add dialog never opened
        pickContact(a);
        type("Dad", null);
        waitFor(() -> groups(a).get(0).get(1).endsWith("/13700000003"));
        // Link 30001 joins the logged-in user to 20001; the relation lives under "info", the phone
        // at top level.
        JsonObject own = link("30001");
        assertEquals("Dad", own.getAsJsonObject("info").get("relation").getAsString());
        assertEquals("13700000003", own.get("phone").getAsString());
    }

    @Test
    public void adminHandsAdminToAnotherWatcher() {
        loginSeeded();
        FamilyActivity a = open();
        // Group 1, row 0 is the other watcher, link 30003.
        longPress(a, 1, 0);
        click(R.id.multi_btn1);
        click(R.id.dialog_ok_btn);
        // Waits on the server's isowner flag, since the hand-over completes after the dialog
        // closes.
        waitFor(() -> link("30003").get("isowner").getAsInt() == 1);
        assertEquals(0, link("30001").get("isowner").getAsInt());
        waitFor(() -> !a.isProgressShow());
        // The former admin now shows as the only member in the Watchers group.
        assertEquals("[Watchers, Me/13800000000]", groups(a).get(1).toString());
        assertTrue(events.got.contains("9"));
        // no longer admin: the delete button now offers to leave the watch
        a.findViewById(R.id.delete_family_btn).performClick();
        // The title text ends with a space after the string.
        assertEquals(a.getString(R.string.delete_watch) + " ", ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString());
    }

    /** The admin asks to leave the watch: the list of watchers to hand admin over to. */
    private static ListView handOverChoice(FamilyActivity a) {
        longPress(a, 0, 0);
        click(R.id.multi_btn2);
        return dialog().findViewById(R.id.dialog_listview);
    }

    @Test
    public void adminLeavingHandsAdminOverFirst() {
        loginSeeded();
        FamilyActivity a = open();
        // the choice lists the other watchers only
        ListView others = handOverChoice(a);
        // Only one other watcher exists, so the list holds a single choice.
        assertEquals(1, others.getCount());
        others.performItemClick(null, 0, 0);
        click(R.id.dialog_ok_btn);
        // After the hand-over and the leave, the screen finishes itself.
        waitFor(a::isFinishing);
        assertEquals(1, link("30003").get("isowner").getAsInt());
        assertNull(link("30001"));
        assertTrue(events.got.contains("1"));
    }

    @Test
    public void adminLeavingKeepsTheWatchWhenTheHandOverIsRefused() {
        loginSeeded();
        FamilyActivity a = open();
        handOverChoice(a).performItemClick(null, 0, 0);
        // the chosen watcher leaves the watch before the hand-over is confirmed
        server.state().list("userterminals").remove(link("30003"));
        click(R.id.dialog_ok_btn);
        // On the refusal the admin's own link and ownership stay and the screen stays open.
        waitFor(() -> !a.isProgressShow());
        assertNotNull(link("30001"));
        assertEquals(1, link("30001").get("isowner").getAsInt());
        assertFalse(a.isFinishing());
    }

    @Test
    public void adminRemovesWatcher() {
        loginSeeded();
        FamilyActivity a = open();
        longPress(a, 1, 0);
        // The third long-press action removes the watcher; with the Watchers group gone, White
        // list moves up to index 1.
        click(R.id.multi_btn3);
        waitFor(() -> groups(a).size() == 2);
        assertNull(link("30003"));
        assertEquals("White list", groups(a).get(1).get(0));
    }

    @Test
    public void adminSwitchesConfirmationOnAndOff() {
        loginSeeded();
        FamilyActivity a = open();
        CheckBox box = a.findViewById(R.id.sms_setting_cb);
        box.performClick();
        waitFor(box::isChecked);
        assertEquals(1, config().get("confirmstate").getAsInt());
        // The switch is also stored locally through TerminalDefault, not only on the server.
        assertEquals(1, new TerminalDefault("20001").getConfig().confirmstate);
        // The bottom bar is visible while confirmation is on and invisible while it is off.
        assertEquals(View.VISIBLE, a.findViewById(R.id.family_bottom_ll).getVisibility());
        box.performClick();
        waitFor(() -> !box.isChecked());
        assertEquals(0, config().get("confirmstate").getAsInt());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.family_bottom_ll).getVisibility());
    }

    @Test
    public void watcherLeavesTheWatch() {
        // Logs in as the watcher, not as the owner.
        loginWatcher();
        FamilyActivity a = open();
        a.findViewById(R.id.delete_family_btn).performClick();
        click(R.id.dialog_ok_btn);
        waitFor(a::isFinishing);
        assertNull(link("30003"));
        // Only the owner's link to 20001 remains.
        assertEquals(1, server.state().findAll("userterminals", "terminalid", "20001").size());
        // "1" makes the main screens reload their watches
        assertTrue(events.got.contains("1"));
    }

    @Test
    public void friendRelationChangedAndFriendDeleted() {
        config().addProperty("shake", 1);
        loginSeeded();
        FamilyActivity a = open();
        waitFor(() -> groups(a).size() == 4);
        longPress(a, 3, 0);
        click(R.id.multi_btn1);
        ((EditText) dialog().findViewById(R.id.edit_relation_et)).setText("Best friend");
        click(R.id.edit_ok_btn);
        waitFor(() -> "Best friend".equals(server.state().find("friends", "friendid", "45001").get("relation").getAsString()));
        // Waits for the reload so that index 3 is the Friends group again before the second
        // long-press.
        waitFor(() -> !a.isProgressShow() && groups(a).size() == 4);
        longPress(a, 3, 0);
        // On a friend row the second action deletes the friend.
        click(R.id.multi_btn2);
        waitFor(() -> server.state().findAll("friends", "terminalid", "20001").isEmpty());
    }

    @Test
    public void setupFlowFromFenceEditorEndsWithComplete() {
        loginSeeded();
        // A Terminal that carries only the two ids rather than one read from the stored watches.
        Terminal carrier = new Terminal();
        carrier.terminalid = "20001";
        carrier.userterminalid = "30001";
        Intent intent = new Intent();
        // With finishIntent "setFamily" the right title button reads as complete, and back does
        // not finish the screen.
        intent.putExtra("finishIntent", "setFamily");
        intent.putExtra("terminal", carrier);
        ActivityController<FamilyActivity> screen = Robolectric.buildActivity(FamilyActivity.class, intent.setClass(app, FamilyActivity.class)).setup();
        FamilyActivity a = screen.get();
        waitFor(() -> !a.isProgressShow());
        TextView complete = a.findViewById(R.id.title_bar_right_iv);
        assertEquals(a.getString(R.string.button_complite), complete.getText().toString());
        a.onBackPressed();
        assertFalse(a.isFinishing());
        complete.performClick();
        assertTrue(a.isFinishing());
        // "21" is posted only when the screen is destroyed, not when it finishes.
        assertFalse(events.got.contains("21"));
        screen.destroy();
        assertTrue(events.got.contains("21"));
    }

    @Test
    public void ownerMistakesSwitchOffAndNumberAlreadyListed() {
        loginSeeded();
        FamilyActivity a = open();
        a.findViewById(R.id.add_family_btn).performClick();
        // With confirmation off, add shows a toast instead of opening the member dialog.
        assertEquals(a.getString(R.string.open_switch), ShadowToast.getTextOfLatestToast());

        ((CheckBox) a.findViewById(R.id.sms_setting_cb)).performClick();
        waitFor(() -> !a.isProgressShow());
        // Both a number already on the white list and the admin's own number are refused with the
        // same toast.
        for (String listed : new String[]{"13700000001", "13800000000"}) {
            a.findViewById(R.id.add_family_btn).performClick();
            type("Again", listed);
            assertEquals(a.getString(R.string.phonenumber_exists), ShadowToast.getTextOfLatestToast());
        }
        // Neither refused number reached the server.
        assertEquals(1, whiteNumbers().size());
    }

    @Test
    public void fullListHidesAdd() {
        // Adds 28 rows with phoneids "90" to "927" and numbers 13600001000 to 13600001027, on top
        // of the seeded one.
        for (int i = 0; i < 28; i++) {
            JsonObject w = new JsonObject();
            w.addProperty("phoneid", "9" + i);
            w.addProperty("terminalid", "20001");
            w.addProperty("phonename", "N" + i);
            w.addProperty("phonenumber", "1360000" + (1000 + i));
            server.state().list("whitelist").add(w);
        }
        loginSeeded();
        FamilyActivity a = open();
        // 2 watchers and 29 numbers: more than the 30 places, shown as none left
        assertEquals("0", text(a, R.id.family_count_tv));
        // With no place left, the add button is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.add_family_btn).getVisibility());
    }

    @Test
    public void nonAdminMayOnlyEditOrLeaveOwnEntry() {
        loginWatcher();
        FamilyActivity a = open();
        // For this watcher, group 0, row 0 is the admin's entry, which only the admin may edit or
        // delete.
        longPress(a, 0, 0);
        click(R.id.multi_btn1);
        assertEquals(a.getString(R.string.only_admin_can_edit), ShadowToast.getTextOfLatestToast());
        longPress(a, 0, 0);
        click(R.id.multi_btn2);
        assertEquals(a.getString(R.string.only_admin_can_delete), ShadowToast.getTextOfLatestToast());
        CheckBox box = a.findViewById(R.id.sms_setting_cb);
        box.performClick();
        assertEquals(a.getString(R.string.only_admin_can_opreate), ShadowToast.getTextOfLatestToast());
        // The refused click leaves the box unchecked.
        assertFalse(box.isChecked());
        a.findViewById(R.id.add_family_btn).performClick();
        // The add button is refused with its own toast for this user.
        assertEquals(a.getString(R.string.admin_turn_off_switch), ShadowToast.getTextOfLatestToast());
        // the own entry may be edited
        longPress(a, 1, 0);
        click(R.id.multi_btn1);
        type("Mum", "13900000077");
        waitFor(() -> "Mum".equals(link("30003").getAsJsonObject("info").get("relation").getAsString()));
        // The refused click on the switch left confirmation off on the server.
        assertEquals(0, config().get("confirmstate").getAsInt());
    }
}
