/*
 * Runs ChatActivity's chat screen for one watch: onCreate reads the watch and the user, wires the
 * views and loads the first page, and showMessages merges the page kept in chats with the watch's
 * notices into the adapter. The record button's touches drive startRecord and stopRecord, which
 * send and remove handler codes 101 and 102, while updateVolume and updateDisplay act on the
 * recorder only while it is set. A kept recording goes through sendVoice, and its status returns
 * through updateMsg, which reloads the list. VoicePlayer plays one voice at a time for the rows,
 * and onDestroy stops the ticks, the recording and the playing.
 */
package com.selravan.kids.mvp.chat;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.activities.ChatActivity;
import com.selravan.kids.bean.AbstractorMessage;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.bean.CustomData;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.ImageUriFactory;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.AuthPhoneParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.Phone;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.ChatListView;
import com.selravan.kids.view.ImageUtils;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyCommitDialog;

import common.utils.NetUtil;
import common.utils.PromptUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The chat screen of ChatActivity for its watch (extra "terminal"): the list of the chat messages
 * between the user and the watch and of the watch's notices, sorted by time; hold-to-talk voice
 * recording (15 s at most) and sending; playing; the answers to a phone's follow request.
 * Handler codes of ChatActivity: 1 sent, 2 fetched, 101 volume tick, 102 countdown tick.
 */
public class ChatViewController {
    /** chat messages read per page */
    static final int PAGE = 20;
    /** seconds a voice message may last */
    static final int MAX_SECONDS = 15;
    /** a gap above which a message shows its time again */
    private static final long SHOW_DATE_GAP = 5 * 60 * 1000L;

    private final ChatActivity activity;
    private final Handler handler;
    /**
     * Set in onCreate; the methods below assume onCreate returned true.
     */
    private TerminallistResult.Terminal terminal;
    /**
     * Stays null when no profile is kept, which leaves watchHead null and keeps the notices out of
     * the list.
     */
    private QueryUserTerminalInfoResult.Data info;
    private String userid;
    /**
     * Set once in onCreate and put on each ChatMsg by showMessages.
     */
    private Uri userHead;
    private Uri watchHead;

    private ChatListView listView;
    private TextView emptyTv;
    private View earIv;
    private View recordingView;
    private ProgressBar volumePb;
    private TextView countdownTv;
    private ChatMessageAdapter adapter;
    private AudioManager audioManager;
    private final VoicePlayer player = new VoicePlayer();

    /** the chat messages shown, oldest first */
    private List<ChatMsg> chats = new ArrayList<>();

    /**
     * Non-null while a recording is set up or running; startRecord and stopRecord test it to
     * ignore a second start or stop.
     */
    private MediaRecorder recorder;
    private String recordPath;
    /**
     * Taken from elapsedRealtime, so a change of the wall clock cannot distort the one-second
     * minimum.
     */
    private long recordStart;

    public ChatViewController(ChatActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Sets up the screen; false (and the screen closes) without a watch or a logged-in user.
     */
    public boolean onCreate() {
        terminal = activity.getTerminal();
        userid = new AppDefault().getUserid();
        // Without either one nothing below could run, so the screen closes and the caller gets
        // false.
        if (terminal == null || userid == null) {
            activity.finish();
            return false;
        }
        activity.setContentView(R.layout.activity_chat);
        info = new UserTerminalDefault(terminal.userterminalid).getInfo();
        activity.setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, activity.getString(R.string.chat_title));
        userHead = getUserHead();
        if (info != null) {
            watchHead = ImageUriFactory.getFileUri(ImageUtils.getHeader(activity, terminal.terminalid, terminal.userterminalid, info.gender, info.pettype));
        }

        listView = (ChatListView) activity.findViewById(R.id.chat_listview);
        emptyTv = (TextView) activity.findViewById(R.id.chat_empty_tv);
        earIv = activity.findViewById(R.id.chat_ear_iv);
        recordingView = activity.findViewById(R.id.chat_recording_ll);
        volumePb = (ProgressBar) activity.findViewById(R.id.chat_volume_pb);
        countdownTv = (TextView) activity.findViewById(R.id.chat_countdown_tv);

        activity.findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        activity.findViewById(R.id.chat_clear_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClear();
            }
        });
        // Returning true claims the whole gesture, so the UP or CANCEL that ends a press reaches
        // this listener after its DOWN.
        activity.findViewById(R.id.chat_record_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        stopRecord(true);
                        break;
                    // A cancelled touch throws the recording away instead of sending it.
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord(false);
                        break;
                }
                return true;
            }
        });

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        adapter = new ChatMessageAdapter(activity, terminal, handler, player, this, audioManager);
        listView.setAdapter(adapter);
        listView.setCanRefresh(true);
        listView.setPullRefreshListener(new ChatListView.PullRefreshListener() {
            @Override
            public void onRefresh() {
                loadOlder();
            }
        });

        // Offset 0 and PAGE rows: the 20 newest chat messages.
        chats = ChatUtil.queryMsg(userid, terminal.terminalid, 0, PAGE, activity);
        showMessages();
        // Scrolls to the last row, the newest one.
        listView.setSelection(listView.getCount() - 1);
        return true;
    }

    public void onDestroy() {
        // Removing codes 101 and 102 first leaves no tick queued for a screen being destroyed;
        // stopRecord(false) then deletes any recording in progress.
        handler.removeMessages(101);
        handler.removeMessages(102);
        stopRecord(false);
        player.stop();
        // a row may have switched playing to the earpiece
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * A chat or notice table changed: reads the shown messages again, with the new ones.
     */
    public void onNewMsg() {
        if (adapter == null) {
            return;
        }
        // _id holds a number as text, so ids are compared as longs: ids "9" and "10" give "10",
        // where a string compare would keep "9".
        String lastId = "0";
        for (ChatMsg msg : chats) {
            if (Long.parseLong(msg._id) > Long.parseLong(lastId)) {
                lastId = msg._id;
            }
        }
        // Only the number of rows this query returns is used; reload reads those rows together
        // with the shown ones.
        int newCount = ChatUtil.queryMsg(userid, terminal.terminalid, lastId, activity).size();
        reload(newCount);
        if (newCount > 0) {
            listView.setSelection(listView.getCount() - 1);
        }
    }

    private void reload(int newCount) {
        // Reads at least PAGE rows, and enough to cover the shown and the new ones: 35 shown with
        // 2 new reads the 37 newest, while 5 shown with none reads 20.
        chats = ChatUtil.queryMsg(userid, terminal.terminalid, 0, Math.max(chats.size() + newCount, PAGE), activity);
        showMessages();
    }

    /**
     * The next older page, above the shown messages.
     */
    private void loadOlder() {
        // Offset chats.size() skips what is already shown: with 20 shown it reads the 21st to 40th
        // newest.
        List<ChatMsg> older = ChatUtil.queryMsg(userid, terminal.terminalid, chats.size(), PAGE, activity);
        // Prepended, so chats stays oldest first.
        chats.addAll(0, older);
        showMessages();
        listView.onRefreshComplete();
        // Selects row older.size(), where the row that was first before the load now sits as long
        // as no notice is sorted in among the older rows.
        listView.setSelection(older.size());
    }

    /**
     * The notices of the watch and the read chat messages, by time, with their time labels.
     */
    private void showMessages() {
        List<AbstractorMessage> list = new ArrayList<>();
        // Without the watch profile only chat messages are listed.
        if (info != null) {
            AppDefault appDefault = new AppDefault();
            list.addAll(ChatUtil.getAuthPassData(activity, terminal, appDefault, info, 0));
            list.addAll(ChatUtil.getAuthPhoneData(activity, userid, terminal.terminalid, info.name, 0));
            list.addAll(ChatUtil.getOwnerChangeData(activity, terminal, appDefault, info, 0));
            list.addAll(ChatUtil.getIsChagerData(activity, terminal, appDefault, info, 0));
            list.addAll(ChatUtil.getIsLowbatData(activity, terminal, appDefault, info, 0));
            list.addAll(ChatUtil.getPushFencingData(activity, terminal, appDefault, info, 0));
            list.addAll(ChatUtil.getSosmsgData(activity, terminal, appDefault, info, 0));
            list.addAll(ChatUtil.getDetachmsgData(activity, terminal, appDefault, info, 0));
        }
        for (ChatMsg msg : chats) {
            // A message from the watch's id counts as received and gets the watch picture; any
            // other sender gets the user's picture.
            msg.isReceived = terminal.terminalid.equals(msg.from);
            msg.headUri = msg.isReceived ? watchHead : userHead;
        }
        list.addAll(chats);
        // Collections.sort is stable, so rows with equal stime keep their insertion order, with
        // notices ahead of chat messages.
        Collections.sort(list, new Comparator<AbstractorMessage>() {
            @Override
            public int compare(AbstractorMessage a, AbstractorMessage b) {
                return a.stime < b.stime ? -1 : (a.stime == b.stime ? 0 : 1);
            }
        });
        // last follows every row, notices too, so a notice also resets the five-minute gap: a chat
        // at 10:00, a notice at 10:03 and a chat at 10:07 show the time only on the first chat.
        long last = 0;
        for (AbstractorMessage message : list) {
            message.displayTime = getDisplayTime(activity, message.stime);
            if (message instanceof ChatMsg) {
                ((ChatMsg) message).showDate = last == 0 || message.stime - last > SHOW_DATE_GAP;
            }
            last = message.stime;
        }
        // setMessages also drops the playing icon, since every row is rebuilt.
        adapter.setMessages(list);
        adapter.notifyDataSetChanged();
        updateClearMessage();
    }

    /**
     * "HH:mm" today, "<yesterday> HH:mm" yesterday, "MM-dd HH:mm" this year, else
     * "yyyy-MM-dd HH:mm".
     */
    public static String getDisplayTime(Context context, long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        Date date = new Date(time);
        // The same year and day of year means today; testing YEAR as well keeps the same day a
        // year earlier from matching.
        if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        // Tested after today, so a time from today always keeps the plain HH:mm form.
        if (ChatUtil.isYestory(time)) {
            return context.getString(R.string.chat_yesterday) + " " + new SimpleDateFormat("HH:mm").format(date);
        }
        // Any other time this year drops the year, and earlier years keep it.
        if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * The account's picture, else the picture of the user's relation to the watch.
     */
    private Uri getUserHead() {
        // UserDefault.getHeader already falls back to the profile's pictureid, so null here means
        // neither one is set.
        String header = new UserDefault(userid).getHeader();
        if (header != null) {
            return ImageUriFactory.getUri(header);
        }
        String relation = new UserTerminalDefault(terminal.userterminalid).getHeader();
        if (relation == null) {
            return ImageUriFactory.getAssetsUri("relationship_9.png");
        }
        // A relation header is used as a file when that file exists; anything else is taken as an
        // asset name, such as relationship_9.png.
        return new File(relation).exists() ? ImageUriFactory.getFileUri(relation) : ImageUriFactory.getAssetsUri(relation);
    }

    /**
     * Shows the empty label when the list has no row.
     */
    public void updateClearMessage() {
        emptyTv.setVisibility(adapter.isMessageListNull() ? View.VISIBLE : View.GONE);
    }

    private void confirmClear() {
        new MyCommitDialog(activity, activity.getString(R.string.chat_clear), activity.getString(R.string.chat_clear_confirm), new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                // Playing stops before the rows go, so no removed row keeps playing.
                player.stop();
                ChatUtil.clear(userid, terminal.terminalid, activity);
                chats = new ArrayList<>();
                // showMessages still adds the watch's notices, so the list may not end up empty.
                showMessages();
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    // ------------------------- recording -----------------------------

    private void startRecord() {
        // A second DOWN during a recording is ignored.
        if (recorder != null) {
            return;
        }
        // Playing stops first, so playback and recording do not run together.
        player.stop();
        new File(Constants.CHAT_PATH).mkdirs();
        // A random UUID as the file name gives each recording its own file.
        recordPath = Constants.CHAT_PATH + "/" + UUID.randomUUID().toString();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start; a step out of order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordPath);
            new File(recordPath).createNewFile();
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing and clearing recorder lets the next press try again; otherwise the guard
            // above would block every later start.
            recorder.release();
            recorder = null;
            PromptUtil.toast(activity, R.string.chat_record_failed);
            return;
        }
        // Set only after start succeeds, so the one-second check measures real recording time.
        recordStart = SystemClock.elapsedRealtime();
        volumePb.setProgress(0);
        recordingView.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(101);
        Message countdown = Message.obtain();
        countdown.what = 102;
        // The countdown starts at MAX_SECONDS, 15.
        countdown.obj = MAX_SECONDS;
        handler.sendMessage(countdown);
    }

    /**
     * Ends the recording; with send, a recording of a second or more is sent.
     */
    private void stopRecord(boolean send) {
        if (recorder == null) {
            return;
        }
        handler.removeMessages(101);
        handler.removeMessages(102);
        recordingView.setVisibility(View.GONE);
        try {
            // MediaRecorder.stop throws when no valid audio was captured, as after a very quick
            // release; that recording is then dropped without the too-short toast.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            send = false;
        }
        recorder.release();
        recorder = null;
        // A recording under 1000 ms is dropped: one released after 800 ms is deleted, and the
        // too-short toast shows only when sending was asked for.
        boolean tooShort = SystemClock.elapsedRealtime() - recordStart < 1000;
        if (!send || tooShort) {
            new File(recordPath).delete();
            if (send) {
                PromptUtil.toast(activity, R.string.chat_too_short);
            }
            return;
        }
        sendVoice(recordPath);
    }

    /**
     * Every 200 ms while recording.
     */
    public void updateVolume() {
        if (recorder != null) {
            // getMaxAmplitude gives the peak since its last call, up to 32767, scaled to the bar:
            // with a max of 100, a peak of 16384 gives 50.
            volumePb.setProgress(recorder.getMaxAmplitude() * volumePb.getMax() / 32768);
        }
    }

    /**
     * The seconds left; at 0 the recording ends and is sent.
     */
    public void updateDisplay(int seconds) {
        // The seconds get a trailing double quote, so 15 shows as 15".
        countdownTv.setText(seconds + "\"");
        if (seconds == 0) {
            // At zero the recording is sent as if the button had been released.
            stopRecord(true);
        }
    }

    private void sendVoice(String path) {
        // Status 0 marks the message as being sent, isread 1 because the user wrote it, and type 1
        // a voice message; content is the local file path.
        ChatMsg msg = new ChatMsg();
        msg.from = userid;
        msg.to = terminal.terminalid;
        msg.time = System.currentTimeMillis();
        msg.content = path;
        msg.status = 0;
        msg.isread = 1;
        msg.type = 1;
        ChatUtil.saveMsg(msg, activity.getContentResolver());
        // saveMsg gives no row id: the newest row of the conversation is this one
        msg._id = ChatUtil.queryMsg(userid, terminal.terminalid, 0, 1, activity).get(0)._id;
        // Offline, the message is marked failed at once (status 1) and the list reloaded, so its
        // row shows it as unsent.
        if (NetUtil.checkNet(activity)) {
            ChatUtil.sendVoice(activity, msg, handler);
        } else {
            msg.status = 1;
            updateMsg(msg);
            PromptUtil.toast(activity, R.string.app_no_connection);
        }
    }

    /**
     * A voice message was sent (status 2) or not (1).
     */
    public void updateMsg(ChatMsg msg) {
        ChatUtil.updateMsg(msg, activity);
        // reload(0) rereads the shown count, at least PAGE, so the changed status appears.
        reload(0);
    }

    /**
     * A received file was fetched (status 2, content its path) or not (1).
     */
    public void updateMsg2(ChatMsg msg) {
        ChatUtil.updateMsg2(msg, activity);
        reload(0);
    }

    // ------------------------- playing -----------------------------

    public void showEar() {
        earIv.setVisibility(View.VISIBLE);
    }

    public void hideEar() {
        earIv.setVisibility(View.GONE);
    }

    /**
     * Plays one file at a time, since start releases any earlier player first.
     */
    private class VoicePlayer implements IPlayerManager, MediaPlayer.OnCompletionListener {
        private MediaPlayer mediaPlayer;

        @Override
        public void start(String filePath) {
            stop();
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.setOnCompletionListener(this);
                // prepare blocks until the file is ready, so playing begins before start returns.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the half-built player is released and the row's play icon reset, so
                // nothing stays marked as playing.
                stop();
                adapter.stopPlaying();
                PromptUtil.toast(activity, R.string.chat_play_failed);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            stop();
            adapter.stopPlaying();
            // new rows: the long-press menu of the played row opens again
            adapter.notifyDataSetChanged();
        }

        void stop() {
            if (mediaPlayer != null) {
                // Clearing the field after release makes a second stop harmless.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    // ------------------------- a phone's follow request -----------------------------

    /**
     * The user allows (1) or refuses (0) the phone's request of the notice.
     */
    public void anthPhone(final CustomData data, final int ispass) {
        // Checked before showProgress, so offline no progress is left on screen.
        if (!NetUtil.checkNet(activity)) {
            PromptUtil.toast(activity, R.string.app_no_connection);
            return;
        }
        AppDefault appDefault = new AppDefault();
        activity.showProgress();
        activity.send(new SocketRequest<>(new AuthPhoneParams(appDefault.getUserkey(), appDefault.getUserid(),
                data.phone, data.imei, ispass, data.logid), new NetworkListener<BasicResult>() {
            @Override
            public void onSuccess(BasicResult response) {
                activity.hideProgress();
                if (response.code == 0) {
                    // The local notice is updated only after the server accepts (code 0), and
                    // reload(0) then shows its new state.
                    ChatUtil.processLocalAuthPhoneData(data.logid, data.imei, data.phone, ispass, activity, terminal);
                    reload(0);
                } else {
                    PromptUtil.toast(activity, R.string.chat_auth_failed);
                }
            }

            @Override
            public void onError(VolleyError error) {
                activity.hideProgress();
                PromptUtil.toast(activity, R.string.app_no_connection);
            }
        }));
    }

    // ------------------------- listen-in -----------------------------

    /**
     * The watch calls the phone of msg.obj (a Phone: area code, number).
     */
    public void monitorOk(Message msg) {
        Phone phone = (Phone) msg.obj;
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call; only phonenumber goes into the tel: URI.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.phonenumber)));
    }

    public void monitorError() {
        PromptUtil.toast(activity, R.string.monitor_failure);
    }

    public void monitorPowerOff() {
        PromptUtil.toast(activity, R.string.cannot_monitor_by_power_off);
    }

    public void monitorErrorCode() {
    }
}
