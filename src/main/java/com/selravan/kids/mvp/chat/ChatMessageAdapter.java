/*
 * Turns the merged, time-sorted list of notices and chat messages into rows. Each row view gets
 * the adapter back, so a row can remove its message, ask for the empty label and mark its play
 * icon; voice rows also get the player, the controller and the audio manager. currentPlayingItem
 * tracks the one play icon drawn as playing, and setMessages, setCurrentPlayingItem and
 * stopPlaying keep it in step with the player.
 */
package com.selravan.kids.mvp.chat;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selravan.kids.R;
import com.selravan.kids.bean.AbstractorMessage;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.bean.CustomData;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.chat.ChatImageView;
import com.selravan.kids.view.chat.ChatTextView;
import com.selravan.kids.view.chat.ChatVoiceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the chat list: notices (CustomData) as ChatTextView, photos (ChatMsg type 3) as
 * ChatImageView, other ChatMsg as ChatVoiceView. The row views add a child on every initView, so
 * each getView builds a new row.
 */
public class ChatMessageAdapter extends BaseAdapter {
    private final Context context;
    private final TerminallistResult.Terminal terminal;
    private final Handler handler;
    private final IPlayerManager playerManager;
    private final ChatViewController controller;
    private final AudioManager audioManager;
    /**
     * Starts empty so getCount works before the first setMessages.
     */
    private List<AbstractorMessage> messages = new ArrayList<>();
    /**
     * The play icon now drawn as playing, or null.
     */
    private View currentPlayingItem;

    public ChatMessageAdapter(Context context, TerminallistResult.Terminal terminal, Handler handler,
                              IPlayerManager playerManager, ChatViewController controller, AudioManager audioManager) {
        this.context = context;
        this.terminal = terminal;
        this.handler = handler;
        this.playerManager = playerManager;
        this.controller = controller;
        this.audioManager = audioManager;
    }

    public void setMessages(List<AbstractorMessage> messages) {
        this.messages = messages;
        // Every row is about to be rebuilt, so the old icon is dropped instead of being reset.
        currentPlayingItem = null;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public AbstractorMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are added above, as loadOlder
        // does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractorMessage message = messages.get(position);
        if (message instanceof CustomData) {
            ChatTextView view = new ChatTextView(context, terminal, this);
            view.initView(message);
            return view;
        }
        // Precondition: each message is CustomData or ChatMsg; any other type throws
        // ClassCastException at this cast.
        ChatMsg msg = (ChatMsg) message;
        if (msg.type == 3) {
            // a received photo counts as read once it is shown
            if (msg.isReceived && msg.status == 2 && msg.isread == 0) {
                ChatUtil.markRead(msg._id, context);
                // Setting isread in memory as well keeps later getView calls for this row from
                // marking it again.
                msg.isread = 1;
            }
            ChatImageView view = new ChatImageView(context);
            view.initView(message, handler, this);
            return view;
        }
        ChatVoiceView view = new ChatVoiceView(context);
        view.initView(message, handler, this, playerManager, controller, audioManager);
        return view;
    }

    public void removeMessage(AbstractorMessage message) {
        messages.remove(message);
    }

    /**
     * Shows the empty label when the last row is gone.
     */
    public void updateClearMessage() {
        controller.updateClearMessage();
    }

    public boolean isMessageListNull() {
        return messages == null || messages.isEmpty();
    }

    /**
     * playIcon is a row's play icon, tagged with the row's isReceived.
     */
    public void updatePlayingState(View playIcon, boolean playing) {
        // A tag of Boolean.TRUE picks the left, received icons; false or no tag picks the right
        // ones.
        boolean received = Boolean.TRUE.equals(playIcon.getTag());
        int res;
        if (received) {
            res = playing ? R.drawable.chat_voice_left_playing : R.drawable.chat_voice_left;
        } else {
            res = playing ? R.drawable.chat_voice_right_playing : R.drawable.chat_voice_right;
        }
        ((ImageView) playIcon).setImageResource(res);
    }

    public void setCurrentPlayingItem(View playIcon) {
        // Resets the previous icon first; passing the same icon again still ends with it drawn as
        // playing.
        if (currentPlayingItem != null) {
            updatePlayingState(currentPlayingItem, false);
        }
        currentPlayingItem = playIcon;
        updatePlayingState(playIcon, true);
    }

    /**
     * The voice that played has ended.
     */
    void stopPlaying() {
        // Does nothing when no icon is marked, so a repeated stop is harmless.
        if (currentPlayingItem != null) {
            updatePlayingState(currentPlayingItem, false);
            currentPlayingItem = null;
        }
    }
}
