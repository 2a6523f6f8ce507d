/*
 * Builds one voice-message row for the chat list and handles its playback, resend, delete and
 * audio-route actions. initView stores the collaborators, picks the left layout for received
 * messages and the right one for sent ones, and binds it by status: a spinner for 0, a resend
 * button for 1, and for 2 a duration label that plays on tap and opens a dialog on long press. The
 * view keeps the id of the message it last started playing; while that id is set, a long press
 * shows no dialog, and setPlayingItemIdToNull clears it. speakerOn is shared by the dialog and
 * getSpeakOn and follows the AudioManager mode.
 */
package com.selravan.kids.view.chat;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.bean.AbstractorMessage;
import com.selravan.kids.bean.ChatMsg;
import com.selravan.kids.mvp.chat.ChatDialog;
import com.selravan.kids.mvp.chat.ChatMessageAdapter;
import com.selravan.kids.mvp.chat.ChatUtil;
import com.selravan.kids.mvp.chat.ChatViewController;
import com.selravan.kids.mvp.chat.IPlayerManager;
import com.selravan.kids.view.SimpleDraweeView;

import common.utils.NetUtil;

public class ChatVoiceView extends RelativeLayout{	
	private Context mContext;
	private View mView;
	private ChatViewController controller;
	private ChatMessageAdapter mAdapter;
	private IPlayerManager playerManager;
	private Handler mHandler;
	private ChatMsg chatMsg;
	private View currentPlayingItem;
	/**
	 * Id of the message this view started playing, or null; compared with the bound message to set
	 * the play-state icon, and checked before the long-press dialog opens.
	 */
	private String playingItemId;
	private AudioManager am;
	private boolean speakerOn;
	public ChatVoiceView(Context context) {
		super(context);
		mContext=context;
	}

	public ChatVoiceView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext=context;
	}

	public ChatVoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
	}

	public void initView(final AbstractorMessage abstractorMessage, Handler handler, ChatMessageAdapter adapter, IPlayerManager manager, ChatViewController controller, AudioManager am) {
		this.chatMsg=(ChatMsg)abstractorMessage;
		this.mHandler=handler;
		this.mAdapter=adapter;
		this.playerManager=manager;
		this.controller=controller;
		this.am=am;
		// Each initView resets speakerOn to true; the next long press derives it again from the
		// AudioManager mode when am is non-null.
		this.speakerOn=true;
		LayoutInflater inflater=LayoutInflater.from(mContext);
		// The isReceived flag picks the layout side here, is stored as the play-state icon's tag,
		// and picks which side of the duration label gets its padding.
		if(chatMsg.isReceived){
			mView=inflater.inflate(R.layout.chatting_item_left, null);
		}else{
			mView=inflater.inflate(R.layout.chatting_item_right, null);
		}
		bindDataVoice(mView, chatMsg);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mView, layoutParams);
	}

	/**绑定语音数据
	 */
	private void bindDataVoice(View view,ChatMsg chatMsg){
		TextView chat_item_sendtime_tv=(TextView)view.findViewById(R.id.chat_item_sendtime_tv);
		if(chatMsg.showDate){
			chat_item_sendtime_tv.setText(chatMsg.displayTime);
			chat_item_sendtime_tv.setVisibility(View.VISIBLE);
		}else{
			chat_item_sendtime_tv.setVisibility(View.GONE);
		}
		SimpleDraweeView chat_item_userhead_iv=(SimpleDraweeView)view.findViewById(R.id.chat_item_userhead_iv);
		chat_item_userhead_iv.setImageURI(chatMsg.headUri);

		TextView chat_item_content_tv=(TextView)view.findViewById(R.id.chat_item_content_tv);
		View chat_item_loading_pb=view.findViewById(R.id.chat_item_loading_pb);
		View chat_item_resend_iv=view.findViewById(R.id.chat_item_resend_iv);
		View chat_item_red_point=view.findViewById(R.id.chat_item_red_point);
		View chat_playstate_iv=view.findViewById(R.id.chat_playstate_iv);
		// Only statuses 0, 1 and 2 change the row. For 0 and 1 the label is emptied and the play
		// icon and unread dot are hidden, and only status 2 gets the play and long-press
		// listeners.
		switch (chatMsg.status) {
		case 0:
			chat_item_loading_pb.setVisibility(View.VISIBLE);
			chat_item_resend_iv.setVisibility(View.GONE);
			chat_playstate_iv.setVisibility(View.GONE);
			chat_item_content_tv.setText("");
			chat_item_red_point.setVisibility(View.GONE);
			break;
		case 1:
			chat_item_loading_pb.setVisibility(View.GONE);
			chat_item_resend_iv.setVisibility(View.VISIBLE);
			chat_item_resend_iv.setOnClickListener(new ReSendListener(chatMsg));
			chat_playstate_iv.setVisibility(View.GONE);
			chat_item_content_tv.setText("");
			chat_item_red_point.setVisibility(View.GONE);
			break;
		case 2:
			chat_item_loading_pb.setVisibility(View.GONE);
			chat_item_resend_iv.setVisibility(View.GONE);
			chat_playstate_iv.setVisibility(View.VISIBLE);
			chat_item_content_tv.setText(getDurationStr(chatMsg.duration, chatMsg.isReceived));
			// The red dot marks an unplayed message and shows only while isread is 0.
			chat_item_red_point.setVisibility(chatMsg.isread==0?View.VISIBLE:View.GONE);
			chat_playstate_iv.setTag(chatMsg.isReceived);
			chat_item_content_tv.setOnClickListener(new ClickListener(chatMsg, chat_playstate_iv, chat_item_red_point));
			chat_item_content_tv.setOnLongClickListener(new LongClickListener(chatMsg));
			// _id must be non-null here; the icon is drawn as playing only when this message is
			// the one this view started.
			mAdapter.updatePlayingState(chat_playstate_iv, chatMsg._id.equals(playingItemId));
			// A message type of 2 also shows the chat_item_category view.
			if(chatMsg.type==2){
				view.findViewById(R.id.chat_item_category).setVisibility(View.VISIBLE);
			}
			break;
		}
	}
		
	private void notifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}
	
	public void setPlayingItemIdToNull(){
		playingItemId=null;
	}
	
	public boolean getSpeakOn(){
		return speakerOn;
	}
	
	
	class ClickListener implements OnClickListener{
		private ChatMsg msg;
		private View chat_playstate_iv;
		private View redPointView;
		public ClickListener(ChatMsg msg, View chat_playstate_iv, View redPointView) {
			this.msg=msg;
			this.chat_playstate_iv=chat_playstate_iv;
			this.redPointView=redPointView;
		}

		@Override
		public void onClick(View v) {
			// Playback starts only for a finished message and when a player manager was supplied;
			// any other tap does nothing.
			if(playerManager != null && msg.status == 2){
				// The adapter is told which play-state icon belongs to the playing message, and
				// this view records that message's id, before playback of the message content
				// starts.
				mAdapter.setCurrentPlayingItem(chat_playstate_iv);
				currentPlayingItem=chat_playstate_iv;
				playingItemId=msg._id;
				playerManager.start(msg.content);
				// Only received, unplayed messages are marked read. isread is also set to 1 in
				// memory so a later rebind keeps the red dot hidden, and the dot is hidden at once
				// without waiting for that rebind.
				if(msg.isReceived&&msg.isread==0){
					ChatUtil.markRead(msg._id, mContext);
					msg.isread=1;
					if(redPointView!=null){
						redPointView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	class ReSendListener implements OnClickListener{
		private ChatMsg msg;
		
		public ReSendListener(ChatMsg msg){
			this.msg=msg;
		}

		@Override
		public void onClick(View v) {
			// Retry runs only with a handler and a network connection. Status 0 plus an adapter
			// refresh shows the spinner while received messages retry through getVoice and sent
			// ones through sendVoice.
			if(mHandler!=null&&NetUtil.checkNet(mContext)){
				msg.status=0;
				notifyDataSetChanged();
				if(msg.isReceived){
					ChatUtil.getVoice(mContext, msg, mHandler);
				}else{
					ChatUtil.sendVoice(mContext, msg, mHandler);
				}
			}
		}
	}
	
	class LongClickListener implements OnLongClickListener{

		private ChatMsg msg;
		
		public LongClickListener(ChatMsg msg){
			this.msg=msg;
		}
		
		@Override
		public boolean onLongClick(View v) {
			// The dialog opens only when the adapter reports a non-null message list and no
			// playing id is held; the long press is consumed either way.
			if(!mAdapter.isMessageListNull()&&playingItemId==null){
				// The label is play_mode_call while the speaker is on and play_mode_normal otherwise.
				if(am!=null){
					// Any mode other than MODE_IN_CALL counts as speaker on; when am is null, the
					// last stored value is used.
					ChatVoiceView.this.speakerOn=am.getMode()!=AudioManager.MODE_IN_CALL;
				}
				String playModeLabel=ChatVoiceView.this.speakerOn?mContext.getString(R.string.play_mode_call):mContext.getString(R.string.play_mode_normal);
				new ChatDialog(mContext, playModeLabel, new ChatDialog.CallBack() {
					
					@Override
					public void onClick2() {
						// Deletion passes the content and _id to deleteMsg, then the adapter drops
						// the message and is refreshed before updateClearMessage runs.
						ChatUtil.deleteMsg(msg.content, msg._id, mContext);
						mAdapter.removeMessage(msg);
						notifyDataSetChanged();
						mAdapter.updateClearMessage();
					}
					
					@Override
					public void onClick1() {
						// The first button toggles the route. From speaker it switches to
						// MODE_IN_CALL with the speakerphone off and shows the ear indicator;
						// otherwise it restores MODE_NORMAL with the speakerphone on and hides the
						// indicator.
						if(ChatVoiceView.this.speakerOn){
							ChatVoiceView.this.speakerOn=false;
							controller.showEar();
							am.setMode(AudioManager.MODE_IN_CALL);
							am.setSpeakerphoneOn(false);
						}else{
							ChatVoiceView.this.speakerOn=true;
							controller.hideEar();
							am.setMode(AudioManager.MODE_NORMAL);
							am.setSpeakerphoneOn(true);
						}
					}
				}).show();
			}
			return true;
		}
		
	}

	/**
	 * Returns the duration label padded with spaces whose count grows with the length, placed
	 * before the number for received messages and after it for sent ones. For example, 1 second on
	 * a received message gives eight spaces then 1". Zero has no padding, and values above 15 as
	 * well as negatives fall to the default, which repeats the 15-second label.
	 */
	private String getDurationStr(int seconds, boolean isLeft) {
		switch (seconds) {
			case 0:
				return "0\"";
			case 1:
				return isLeft ? "        1\"" : "1\"        ";
			case 2:
				return isLeft ? "          2\"" : "2\"          ";
			case 3:
				return isLeft ? "            3\"" : "3\"            ";
			case 4:
				return isLeft ? "              4\"" : "4\"              ";

			case 5:
				return isLeft ? "                5\"" : "5\"                ";

			case 6:
				return isLeft ? "                 6\"" : "6\"                 ";

			case 7:
				return isLeft ? "                   7\"" : "7\"                   ";

			case 8:
				return isLeft ? "                     8\"" : "8\"                     ";

			case 9:
				return isLeft ? "                       9\"" : "9\"                       ";

			case 10:
				return isLeft ? "                         10\"" : "10\"                         ";

			case 11:
				return isLeft ? "                          11\"" : "11\"                          ";

			case 12:
				return isLeft ? "                           12\"" : "12\"                           ";

			case 13:
				return isLeft ? "                            13\"" : "13\"                            ";

			case 14:
				return isLeft ? "                             14\"" : "14\"                             ";

			case 15:
				return isLeft ? "                              15\"" : "15\"                              ";

			default:
				return isLeft ? "                              15\"" : "15\"                              ";
		}
	}


}
