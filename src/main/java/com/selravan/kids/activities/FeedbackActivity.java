/*
 * Shows a feedback chat with the developer through the feedback library's FeedbackAgent and its
 * default Conversation. onCreate attaches the stored username as plain contact info and wires up
 * the list, the pull-to-refresh and the send button. Each of these, along with the initial load,
 * calls sync. The list adapter puts a built-in greeting at row 0 and the conversation's replies
 * after it. Any exception during setup closes the screen.
 */
package com.selravan.kids.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.view.PullRefreshListView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import common.utils.PromptUtil;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

	private FeedbackAgent agent;
	private Conversation defaultConversation;
	private PullRefreshListView replyListView;
	private ReplyListAdapter adapter;
	EditText userReplyContentEdit;
	/**
	 * True only from a pull-to-refresh until the next developer-reply callback. This keeps
	 * automatic syncs from ending the pull animation or showing the empty-reply toast.
	 */
	private boolean isUserRefresh;
	/**
	 * Key under which the stored username is placed in the feedback contact map.
	 */
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		try {
			agent = new FeedbackAgent(this);
			UserInfo info = agent.getUserInfo();
			// Missing user info or a missing contact map is created here, so the username can
			// still be attached.
			if (null == info) {
				info = new UserInfo();
			}
			Map<String, String> contact = info.getContact();
			if (contact == null) {
				contact = new HashMap<String, String>();
			}
			AppDefault appDefault = new AppDefault();
			String username = appDefault.getUsername();
			contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, username);
			info.setContact(contact);
			agent.setUserInfo(info);
			defaultConversation = agent.getDefaultConversation();

			replyListView = (PullRefreshListView) findViewById(R.id.umeng_fb_reply_list);
			replyListView.setCanRefresh(true);
			replyListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

				@Override
				public void onRefresh() {
					isUserRefresh = true;
					sync();
				}

				@Override
				public void onLoadMore() {

				}
			});
			adapter = new ReplyListAdapter(this);
			replyListView.setAdapter(adapter);
			// The initial sync loads earlier replies when the screen opens.
			sync();
			findViewById(R.id.title_bar_left_iv).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
			TextView title_name = (TextView) findViewById(R.id.title_bar_title_tv);
			title_name.setText(getString(R.string.about_suggest_title));
			userReplyContentEdit = ((EditText) findViewById(R.id.umeng_fb_reply_content));
			userReplyContentEdit.requestFocus();
			((View) findViewById(R.id.umeng_fb_send)).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Whitespace-only input is ignored. The box is cleared before the
							// reply is added and synced, and then the keyboard is hidden.
							String content = userReplyContentEdit.getEditableText().toString().trim();
							if (TextUtils.isEmpty(content)) {
								return;
							}
							userReplyContentEdit.getEditableText().clear();
							defaultConversation.addUserReply(content);
							sync();
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (inputMethodManager != null) {
								inputMethodManager.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Sends pending user replies and fetches developer replies for the default conversation; the
	 * listener refreshes the list in both cases.
	 */
	void sync() {
		Conversation.SyncListener syncListener = new Conversation.SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				// 发送回复完....
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
				// 服务器回复了..
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
				String refreshTime = getString(R.string.refresh_time)
						+ sdf.format(new Date());
				// A user-started refresh ends the pull animation; an automatic sync only updates
				// the shown refresh time.
				if (isUserRefresh) {
					replyListView.onRefreshComplete(refreshTime);
				} else {
					replyListView.setRefreshTime(refreshTime);
				}
				// An empty reply list shows the no-response toast only for a user-started refresh.
				if (replyList != null) {
					if (!replyList.isEmpty()) {
						adapter.notifyDataSetChanged();
					} else if (isUserRefresh) {
						PromptUtil.toast(getApplicationContext(),R.string.no_response);
					}
				}
				// Cleared after every developer-reply callback, so the next automatic sync is not
				// treated as a user refresh.
				isUserRefresh = false;
			}
		};
		defaultConversation.sync(syncListener);
	}

	class ReplyListAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;

		public ReplyListAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Builds the greeting row by calling DevReply's declared constructor that takes five
		 * strings, made accessible through reflection. It returns null if that constructor cannot
		 * be found or invoked.
		 */
		private DevReply createInitDevReply(String txt) {
			try {
				Class<DevReply> cls = DevReply.class;
				Constructor<DevReply> constructor = cls.getDeclaredConstructor(String.class, String.class,
								String.class, String.class, String.class);
				constructor.setAccessible(true);
				return constructor.newInstance(txt, "appkey", "userid", "feedback_id", "user_name");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public int getCount() {
			List<Reply> replyList = defaultConversation.getReplyList();
			if (replyList != null) {
				int size = replyList.size();
				return size + 1;
			}
			return 1;

		}

		@Override
		public Object getItem(int position) {
			if (position == 0) {
				return createInitDevReply(getString(R.string.feedback_init_msg));
			}
			// Rows after the greeting map to reply index position - 1, so position 2 returns the
			// second reply.
			List<Reply> replyList = defaultConversation.getReplyList();
			return replyList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is available, and caches its two text
			// views in a ViewHolder tag.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.umeng_fb_list_item, null);
				holder = new ViewHolder();
				holder.replyDate = (TextView) convertView
						.findViewById(R.id.umeng_fb_reply_date);
				holder.replyContent = (TextView) convertView
						.findViewById(R.id.umeng_fb_reply_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Reply reply = null;
			// The greeting reply is rebuilt on every bind of row 0.
			if (position == 0) {
				reply = createInitDevReply(getString(R.string.feedback_init_msg));
			} else {
				reply = defaultConversation.getReplyList().get(position - 1);
			}
			// A new LayoutParams is made on each bind so that a recycled row does not keep the
			// alignment rule of its previous reply.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Developer replies align left on the incoming bubble; user replies align right on the
			// outgoing bubble.
			if (reply instanceof DevReply) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.replyContent.setLayoutParams(layoutParams);
				holder.replyContent.setBackgroundResource(R.drawable.chatfrom_bg);
			} else {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.replyContent.setLayoutParams(layoutParams);
				holder.replyContent.setBackgroundResource(R.drawable.chatto_bg);
			}
			holder.replyDate.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
			holder.replyContent.setText(reply.getContent());
			return convertView;
		}

		class ViewHolder {
			TextView replyDate;
			TextView replyContent;
		}
	}

}
