/*
 * Robolectric tests of the chat screen against the server and socket helpers from ChatTestBase: a
 * voice is recorded and sent, the watch's voice and photo arrive, notice rows appear, messages are
 * deleted and cleared, the unread badge drops, and long presses act. rows and notice pick rows out
 * of the list by view class or by title. count reads how many rows an app database table holds, so
 * deletes can be checked beyond the visible list.
 */
package com.selravan.kids.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selravan.kids.R;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.component.CmdIntentService;
import com.selravan.kids.component.MySqlitOpenHelper;
import com.selravan.kids.config.Constants;
import com.selravan.kids.network.socket.request.AddTerminalParams;
import com.selravan.kids.network.socket.request.ChangeTerminalOwnerParams;
import com.selravan.kids.view.chat.ChatImageView;
import com.selravan.kids.view.chat.ChatTextView;
import com.selravan.kids.view.chat.ChatVoiceView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends ChatTestBase {

    @Before
    public void player() {
        // the phone's player reads a length of 3 s from any voice file
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Keeps the base class's rows that are instances of type, in list order; subclasses match too.
     */
    private static <T extends View> List<T> rows(ChatActivity chat, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View row : rows(chat)) {
            if (type.isInstance(row)) {
                found.add(type.cast(row));
            }
        }
        return found;
    }

    /**
     * The title only needs to end with the string, so any text before it is ignored. If no row
     * matches, an AssertionError naming the notice fails the test.
     */
    private static ChatTextView notice(ChatActivity chat, int titleRes) {
        for (ChatTextView row : rows(chat, ChatTextView.class)) {
            if (text(row, R.id.warning_msg_title_tv).endsWith(chat.getString(titleRes))) {
                return row;
            }
        }
        throw new AssertionError("no notice " + chat.getString(titleRes));
    }

    /**
     * queryNumEntries counts every row of the table in the app's helper database.
     */
    private int count(String table) {
        return (int) DatabaseUtils.queryNumEntries(MySqlitOpenHelper.getInstance(app).getReadableDatabase(), table);
    }

    @Test
    public void recordedVoiceReachesTheWatchAndShowsSentWithItsLength() throws Exception {
        loginSeeded();
        openMain();
        ChatActivity chat = openChat();
        // The names before recording, so the file created on touch-down can be told apart.
        List<String> before = Arrays.asList(new File(Constants.CHAT_PATH).list());
        View talk = chat.findViewById(R.id.chat_record_btn);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        File recording = null;
        // The one file not in the snapshot is taken as the recording. If there are several, the
        // last one listed wins; if there are none, recording stays null and the write throws.
        for (File f : new File(Constants.CHAT_PATH).listFiles()) {
            if (!before.contains(f.getName())) {
                recording = f;
            }
        }
        byte[] voice = "the phone's recording".getBytes("UTF-8");
        // Overwritten with known bytes, so the server's copy can be compared exactly.
        Files.write(recording.toPath(), voice);
        // Advancing the main looper 2.5 s moves the countdown text to 13".
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals("13\"", ((TextView) chat.findViewById(R.id.chat_countdown_tv)).getText().toString());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));

        // The shown length 3" comes from the media info provider set in player(), not from the
        // bytes written.
        waitFor(() -> {
            List<ChatVoiceView> voices = rows(chat, ChatVoiceView.class);
            return text(voices.get(voices.size() - 1), R.id.chat_item_content_tv).trim().equals("3\"");
        });
        List<ChatVoiceView> voices = rows(chat, ChatVoiceView.class);
        View sent = voices.get(voices.size() - 1);
        // The resend icon stays hidden only when the send went through.
        assertEquals(View.GONE, sent.findViewById(R.id.chat_item_resend_iv).getVisibility());
        JsonObject stored = null;
        // The last chatfiles entry from user 10001 must be addressed to terminal 20001 and carry
        // the written bytes Base64-encoded.
        for (JsonElement e : server.state().list("chatfiles")) {
            if ("10001".equals(e.getAsJsonObject().get("userid").getAsString())) {
                stored = e.getAsJsonObject();
            }
        }
        assertEquals("20001", stored.get("terminalid").getAsString());
        assertArrayEquals(voice, Base64.getDecoder().decode(stored.get("data").getAsString()));
    }

    @Test
    public void voiceAndPhotoFromTheWatchArriveThenPlayAndOpenInFull() throws Exception {
        loginSeeded();
        openMain();
        ChatActivity chat = openChat();
        ChatVoiceView voice = rows(chat, ChatVoiceView.class).get(0);
        // The first voice row is unread, marked by a red point, before it is played.
        assertEquals("08:20", text(voice, R.id.chat_item_sendtime_tv));
        assertEquals("3\"", text(voice, R.id.chat_item_content_tv).trim());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.chat_item_red_point).getVisibility());
        // Opening the chat marks every chatfiles entry acked by user 10001; acked is checked
        // through its JSON text.
        for (JsonElement e : server.state().list("chatfiles")) {
            assertTrue(e.getAsJsonObject().get("acked").toString().contains("10001"));
        }

        // Clicking starts playback: the icon shows playing, and the red point goes away.
        voice.findViewById(R.id.chat_item_content_tv).performClick();
        ImageView playing = voice.findViewById(R.id.chat_playstate_iv);
        assertEquals(R.drawable.chat_voice_left_playing, shadowOf(playing.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, voice.findViewById(R.id.chat_item_red_point).getVisibility());
        // Four seconds runs past the 3-second length, so playback ends and the icon goes back to
        // idle.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(R.drawable.chat_voice_left, shadowOf(playing.getDrawable()).getCreatedFromResId());

        ListView list = chat.findViewById(R.id.chat_listview);
        assertEquals("08:21", ((ChatMsg) list.getItemAtPosition(list.getCount() - 1)).displayTime);
        ChatImageView photo = rows(chat, ChatImageView.class).get(0);
        photo.findViewById(R.id.chat_img_msg_iv).performClick();
        // The full view gets the image's path under IMG_PATH. The decoded bitmap there is 2 pixels
        // wide.
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatImageMessageDetail.class.getName(), full.getComponent().getClassName());
        String path = full.getStringExtra("imagePath");
        assertTrue(path.startsWith(Constants.IMG_PATH));
        ChatImageMessageDetail detail = launch(ChatImageMessageDetail.class, full);
        ImageView image = detail.findViewById(R.id.chat_image_detail_iv);
        assertEquals(2, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void noticesShowAsRowsAndOneOpensInFull() {
        // Parent Two owns Tom, hands it over to the user, then a third phone asks to follow it
        server.state().userTerminal("30001").addProperty("isowner", 0);
        server.state().userTerminal("30003").addProperty("isowner", 1);
        server.state().terminal("20001").getAsJsonObject("config").addProperty("confirmstate", 1);
        loginSeeded();
        openMain();
        // Sent before the chat opens, so their notices are among the rows it loads.
        send(new ChangeTerminalOwnerParams(keyOf("parent2@mail.test"), "10002", "20001", "860000000000001", "13800000000", "2024-05-02 10:00:00"));
        send(new AddTerminalParams("860000000000001", "860000000000001", "10003", keyOf("13600000003")));
        heart();
        ChatActivity chat = openChat();
        // notice throws when a title is missing, so the loop alone checks all six.
        for (int title : new int[]{R.string.sos_notice, R.string.low_battery_notice, R.string.arrived_notice,
                R.string.chager_notice, R.string.detach_notice, R.string.transfer_admin}) {
            notice(chat, title);
        }

        ChatTextView request = notice(chat, R.string.follow_notice);
        assertTrue(text(request, R.id.msg_content_tv).contains("13600000003"));
        // Accepting hides the notice's ok and cancel buttons once the server answers, and gives
        // user 10003 a link to terminal 20001.
        request.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> notice(chat, R.string.follow_notice).findViewById(R.id.ok_cancle_btn_ll).getVisibility() == View.GONE);
        assertTrue(server.state().userTerminal("10003", "20001") != null);

        ChatTextView sos = notice(chat, R.string.sos_notice);
        ((ViewGroup) sos).getChildAt(0).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        PushMsgDetailActivity detail = launch(PushMsgDetailActivity.class, full);
        assertEquals(text(sos, R.id.msg_content_tv), ((TextView) detail.findViewById(R.id.push_msg_desc_tv)).getText().toString());
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.push_msg_map)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        assertEquals(22.5415, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void deleteMessagesThenClearTheChat() {
        loginSeeded();
        openMain();
        heart();
        ChatActivity chat = openChat();
        ChatImageView photo = rows(chat, ChatImageView.class).get(0);
        // The stored path is read before deleting, so the file's removal can be checked after.
        String path = DatabaseUtils.stringForQuery(MySqlitOpenHelper.getInstance(app).getReadableDatabase(),
                "select content from chat where type = 3", null);
        // A long click opens the menu dialog; its delete removes both the row and the file.
        photo.findViewById(R.id.chat_img_msg_iv).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_delete_tv).performClick();
        assertTrue(rows(chat, ChatImageView.class).isEmpty());
        assertFalse(new File(path).exists());

        // Deleting a notice also empties its table, and 5 rows are left.
        notice(chat, R.string.detach_notice).findViewById(R.id.msg_content_tv).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_dialog_delete_tv).performClick();
        assertEquals(0, count("detachnotice"));
        assertEquals(5, rows(chat).size());

        // Clear asks first; after OK the list and the chat table are empty and the empty text
        // shows.
        chat.findViewById(R.id.chat_clear_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok_btn).performClick();
        assertTrue(rows(chat).isEmpty());
        assertEquals(0, count("chat"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_empty_tv).getVisibility());
    }

    @Test
    public void unreadCountOnTheMainScreenDropsAfterReading() {
        loginSeeded();
        openMain();
        heart();
        // The badge is read after the command service has handled the started intent.
        app.startService(new Intent(app, CmdIntentService.class).setAction("200"));
        runServices();
        TextView badge = main.findViewById(R.id.chat_red_point);
        assertEquals("7", badge.getText().toString());

        ChatActivity chat = openChat();
        ListView list = chat.findViewById(R.id.chat_listview);
        // Scrolling from the last item to the first with 20 ms pauses shows each row. One unread
        // remains, and it clears only once the voice is played, as the second pass shows.
        for (int i = list.getCount() - 1; i >= 0; i--) {
            // the user scrolls up through the list
            list.setSelection(i);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        closeChat();
        assertEquals("1", badge.getText().toString());

        chat = openChat();
        rows(chat, ChatVoiceView.class).get(0).findViewById(R.id.chat_item_content_tv).performClick();
        closeChat();
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    /**
     * The row is attached through addContentView so it can take touches. The press is held for 1 s
     * of looper time, longer than the platform's long-press timeout, before the ACTION_UP.
     */
    private static void longPress(ChatActivity chat, View row, int id) {
        chat.addContentView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper();
        View v = row.findViewById(id);
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longPressOpensOnlyTheMenu() {
        loginSeeded();
        openMain();
        ChatActivity chat = openChat();
        longPress(chat, rows(chat, ChatImageView.class).get(0), R.id.chat_img_msg_iv);
        // The menu is showing, and no activity was started, so the press did not also count as a
        // click.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
        ChatVoiceView voice = rows(chat, ChatVoiceView.class).get(0);
        longPress(chat, voice, R.id.chat_item_content_tv);
        // The voice icon is still idle, so the long press did not start playback.
        assertEquals(R.drawable.chat_voice_left, shadowOf(((ImageView) voice.findViewById(R.id.chat_playstate_iv)).getDrawable()).getCreatedFromResId());
    }
}
