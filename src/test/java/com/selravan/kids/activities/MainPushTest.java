/*
 * Tests that changes made on the server by other accounts reach the main screen only through the
 * notices of the keep-alive. The cases are watches removed or added, admin rights handed over, the
 * user removed by the admin, follow requests and their answers, fence notices and unread notices.
 * Each test changes the server with send(), calls heart() to bring the notice, then checks the
 * watch list, the latest dialog or the posted notifications. The two IMEI constants name the
 * seeded watches in requests.
 */
package com.selravan.kids.activities;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.selravan.kids.R;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.base.GeTuiIntentService;
import com.selravan.kids.component.HeartService;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.bean.TerminalIcon;
import com.selravan.kids.network.socket.request.AddTerminalParams;
import com.selravan.kids.network.socket.request.AuthPhoneParams;
import com.selravan.kids.network.socket.request.ChangeTerminalOwnerParams;
import com.selravan.kids.network.socket.request.DeleteTerminalParams;
import com.selravan.kids.network.socket.request.KickTermimalUserParams;
import com.selravan.kids.network.socket.response.TerminallistResult.Terminal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pushes the keep-alive brings, as the main screen shows them. */
public class MainPushTest extends ChatTestBase {
    /**
     * IMEI of watch 20001, sent with it in the owner change request.
     */
    private static final String TOM_IMEI = "860000000000001";
    /**
     * IMEI of watch 20002, used to add it back or to ask to follow it.
     */
    private static final String AMY_IMEI = "860000000000002";

    /** The watches the main screen lists. */
    private List<String> watches() {
        List<String> names = new ArrayList<>();
        // imageList holds the main screen's watch icons in display order, and only their names are
        // kept for comparison.
        for (TerminalIcon icon : main.imageList) {
            names.add(icon.terminalName);
        }
        return names;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
    }

    private static void okDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
    }

    /** Parent Two owns Tom; the user watches it. */
    private void parentTwoOwnsTom() {
        // Must run before loginSeeded so that the terminal list the app loads already carries the
        // changed isowner flags.
        server.state().userTerminal("30001").addProperty("isowner", 0);
        server.state().userTerminal("30003").addProperty("isowner", 1);
    }

    @Test
    public void watchRemovedOrAddedOnTheAccountShowsAfterItsNotice() {
        loginSeeded();
        openMain();
        String key = new AppDefault().getUserkey();
        send(new DeleteTerminalParams(key, "10001", "20002"));
        // The deletion is only on the server, so the list keeps both watches until heart() brings
        // the notice.
        assertEquals(2, watches().size());
        heart();
        assertEquals(1, watches().size());

        send(new AddTerminalParams(AMY_IMEI, AMY_IMEI, "10001", key));
        heart();
        assertEquals(2, watches().size());
    }

    @Test
    public void adminHandedToTheUserShowsTheDialogAndTheUserActsAsAdmin() {
        parentTwoOwnsTom();
        loginSeeded();
        openMain();
        // The owner change is sent with parent two's key and hands watch 20001 to the account
        // 13800000000.
        send(new ChangeTerminalOwnerParams(keyOf("parent2@mail.test"), "10002", "20001", TOM_IMEI, "13800000000", "2024-05-02 10:00:00"));
        heart();
        assertEquals(main.getString(R.string.main_Transfer_info), dialogText());
        okDialog();

        // time_btn opens FamilyActivity with the watch. isowner 1 in its extra shows that the main
        // screen updated its own copy of the watch.
        main.findViewById(R.id.time_btn).performClick();
        Intent family = shadowOf(main).getNextStartedActivity();
        assertEquals(FamilyActivity.class.getName(), family.getComponent().getClassName());
        assertEquals(1, ((Terminal) family.getParcelableExtra("terminal")).isowner);
    }

    @Test
    public void removedByTheAdminShowsTimeAndNameThenTheRefreshedList() {
        parentTwoOwnsTom();
        loginSeeded();
        openMain();
        send(new KickTermimalUserParams("13800000000", keyOf("parent2@mail.test"), "10002", "20001", "2024-05-02 10:00:00"));
        heart();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2024-05-02 10:00:00", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Tom " + main.getString(R.string.kick_from_memberlist), dialogText());
        okDialog();
        // runServices() lets the list refresh that follows the dialog finish, after which only
        // watch 20002 remains.
        runServices();
        assertEquals("[Amy]", watches().toString());
    }

    @Test
    public void adminApprovesAPhoneThatAsksToFollowTheWatch() {
        // With confirmstate 1 on watch 20002, adding it becomes a request that its admin must
        // answer.
        server.state().terminal("20002").getAsJsonObject("config").addProperty("confirmstate", 1);
        loginSeeded();
        openMain();
        // User 10002 asks to follow watch 20002, and the seeded user, as its admin, gets the
        // follow notice.
        send(new AddTerminalParams(AMY_IMEI, AMY_IMEI, "10002", keyOf("parent2@mail.test")));
        heart();
        assertEquals(main.getString(R.string.follow_notice),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        okDialog();
        // Pressing OK approves the request, and the test waits until the server holds a link
        // between 10002 and 20002.
        waitFor(() -> server.state().userTerminal("10002", "20002") != null);
    }

    @Test
    public void askerSeesTheAdminsRefusalThenApproval() {
        server.state().terminal("20002").getAsJsonObject("config").addProperty("confirmstate", 1);
        // This test logs in as parent two, who at first sees only watch 20001.
        assertEquals(InitContextIntentService.SUCCESS, login("parent2@mail.test", "123456", ""));
        openMain();
        assertEquals("[Tom]", watches().toString());
        String key = new AppDefault().getUserkey();
        // The loop runs twice on a new request each time: ispass 0 refuses it and ispass 1
        // approves it.
        for (int ispass = 0; ispass <= 1; ispass++) {
            send(new AddTerminalParams(AMY_IMEI, AMY_IMEI, "10002", key));
            JsonArray requests = server.state().list("authrequests");
            // The logid of the latest auth request ties the answer to the request just sent.
            String logid = requests.get(requests.size() - 1).getAsJsonObject().get("logid").getAsString();
            // The answer is sent with the admin's key, as user 10001.
            send(new AuthPhoneParams(keyOf("13800000000"), "10001", "parent2@mail.test", AMY_IMEI, ispass, logid));
            heart();
            String answer = main.getString(ispass == 1 ? R.string.allow_add_watch : R.string.refused_add_watch);
            assertEquals(answer + " " + AMY_IMEI, dialogText());
            okDialog();
            runServices();
        }
        // Only the approval added watch 20002, and it is listed after watch 20001.
        assertEquals("[Tom, Amy]", watches().toString());

        // both answers in Amy's chat, the refusal with its own icon
        Terminal amy = new UserDefault(new AppDefault().getUserid()).getTerminals().get(1);
        ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("terminal", amy));
        List<Integer> icons = new ArrayList<>();
        for (View row : rows(chat)) {
            // Each chat row's category icon is identified by the resource it was created from.
            icons.add(shadowOf(row.findViewById(R.id.msg_category_iv).getBackground()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList(R.drawable.authpass_refuse, R.drawable.authpass), icons);
    }

    @Test
    public void fenceNoticeRestartsThePositionFeedOfItsWatch() {
        loginSeeded();
        openMain();
        TextView battery = main.findViewById(R.id.battery_tv);
        // 80% is the seeded battery, shown once the position feed has answered.
        waitFor(() -> "80%".equals(battery.getText().toString()));
        // the watch's next fix; the feed would ask for it only after 40 s
        server.state().terminal("20001").getAsJsonObject("location").addProperty("battery", "33");
        heart();
        waitFor(() -> "33%".equals(battery.getText().toString()));
    }

    @Test
    public void unreadCountFollowsTheNoticesOfTheKeepAlive() {
        // With chatfiles removed, the only unread items are those the keep-alive brings, so the
        // badge starts hidden.
        server.state().data.remove("chatfiles");
        // Preference 3 selects the vibration-only channel push3 that is checked at the end.
        new AppDefault().setNotifycationPref("3");
        loginSeeded();
        openMain();
        TextView badge = main.findViewById(R.id.chat_red_point);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // The keep-alive service is started directly here, so the push intents it starts can be
        // collected.
        ServiceController<HeartService> heart = Robolectric.buildService(HeartService.class,
                new Intent(app, HeartService.class).setAction(HeartService.ACTION_START)).create().startCommand(0, 1);
        List<Intent> pushes = new ArrayList<>();
        // Started services are drained on each poll, and only push intents are kept until five
        // have arrived. Other intents are dropped.
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                if (i.getComponent().getClassName().equals(GeTuiIntentService.class.getName())) {
                    pushes.add(i);
                }
            }
            return pushes.size() == 5;
        });
        // Destroying the service stops further pushes before the five collected ones are handled.
        heart.destroy();
        for (Intent push : pushes) {
            // Each push runs in a new intent service instance, in the order it arrived.
            Robolectric.buildIntentService(GeTuiIntentService.class, push).create().handleIntent();
        }
        runServices();
        // Five notices give a badge count of 5.
        assertEquals("5", badge.getText().toString());

        // each notice also shows as a notification, in the chosen mode (vibration only)
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            assertEquals("push3", n.getChannelId());
            // Tapping a notification opens NewLoginActivity.
            assertEquals(NewLoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertEquals(Arrays.asList("Tom: SOS", "Tom: Low battery", "Tom: Arrived School", "Tom: Charging", "Tom: Taken off"), shown);
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("push3");
        assertTrue(channel.shouldVibrate() && channel.getSound() == null);
    }
}
