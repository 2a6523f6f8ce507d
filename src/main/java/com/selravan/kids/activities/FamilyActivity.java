/*
 * Shows and manages the people linked to one terminal: watchers split into administrator and
 * ordinary users, white-list numbers and, when the config's shake flag is 1, friends. initData
 * sends parallel socket queries. The watcher and white-list replies are counted down in
 * subThreadCount, and once both are in, processData turns them into FamilyMember groups by
 * category (1 admin, 2 user, 3 white list, 4 friend), which MyAdapter shows one group per row.
 * Edits, deletions, kicks and ownership transfers send one request, show progress until it
 * answers, and mostly reload the lists with initData on success. Owner-only actions are gated on
 * terminal.isowner, which syncIsowner and saveIsowner keep in step with the server.
 */
package com.selravan.kids.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.FamilyMember;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.BasicParams;
import com.selravan.kids.network.socket.request.ChangeTerminalOwnerParams;
import com.selravan.kids.network.socket.request.DeleteFriendParams;
import com.selravan.kids.network.socket.request.DeleteTerminalParams;
import com.selravan.kids.network.socket.request.DeleteWhiteListParams;
import com.selravan.kids.network.socket.request.KickTermimalUserParams;
import com.selravan.kids.network.socket.request.QueryFriendParams;
import com.selravan.kids.network.socket.request.QueryWatcherListParams;
import com.selravan.kids.network.socket.request.QueryWhiteListParams;
import com.selravan.kids.network.socket.request.SaveWhiteListParams;
import com.selravan.kids.network.socket.request.TerminalListParams;
import com.selravan.kids.network.socket.request.UpdateConfirmStateParams;
import com.selravan.kids.network.socket.request.UpdateFriendParams;
import com.selravan.kids.network.socket.request.UpdateUserTerminalInfo2Params;
import com.selravan.kids.network.socket.request.UpdateWhiteListParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryFriendResult;
import com.selravan.kids.network.socket.response.QueryFriendResult.Friend;
import com.selravan.kids.network.socket.response.QueryFriendResult.Result;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.QueryWatcherListResult;
import com.selravan.kids.network.socket.response.QueryWhiteListResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.network.socket.response.TerminallistResult.Terminal;
import com.selravan.kids.view.FamilyListItem;
import com.selravan.kids.view.PullRefreshListView;
import com.selravan.kids.view.PullRefreshListView.PullRefreshListener;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.DeleteFamilyDialog;
import com.selravan.kids.view.dialog.EditDialogCallBack;
import com.selravan.kids.view.dialog.MyCommitDialog;
import com.selravan.kids.view.dialog.MyEditDialog;
import com.selravan.kids.view.dialog.MyEditDialog2;
import com.selravan.kids.view.dialog.MyEditDialog2.EditDialogCallBack2;
import com.selravan.kids.view.dialog.MyMultiDialog;
import com.selravan.kids.view.dialog.MyMultiDialog.MultiDialogCallBack;
import com.tbruyelle.rxpermissions.RxPermissions;

import common.utils.ContactUtil;
import common.utils.DensityUtil;
import common.utils.PlatformUtil;
import common.utils.PromptUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

/**
 * Screen for one terminal's family list; it is its own click listener for the add, delete and
 * title-bar buttons.
 */
public class FamilyActivity extends BaseActivity implements OnClickListener {

	private View add_btn;
	private View delete_btn;
	private TextView family_count_tv;
	private PullRefreshListView family_listview;
	private MyAdapter myAdapter;
	private AppDefault appDefault;

	private String userkey;
	private String userid;
	/**
	 * Number of list queries still outstanding in the current load. initData sets it to 2 for the
	 * watcher and white-list queries; the friend query is not counted.
	 */
	private int threadCount;
	/**
	 * Identifies the latest load. Replies from an earlier load are ignored.
	 */
	private int loadId;

	/**
	 * Rows of the list: each inner list is one category group drawn as one FamilyListItem. Empty
	 * groups are never added, so a row's position does not tell its category.
	 */
	private ArrayList<ArrayList<FamilyMember>> listItems = new ArrayList<ArrayList<FamilyMember>>();
	/**
	 * Latest watcher and white-list results. Each is replaced only on a code-0 reply, so a failed
	 * reload keeps the previous data, and null means no load has succeeded yet.
	 */
	private List<QueryWatcherListResult.Data> watcherList;
	private List<QueryWhiteListResult.Data> whiteList;
	/**
	 * Friends built by processFriends that wait for processData to append them; it is set back to
	 * null once appended, so they enter listItems only once per load.
	 */
	private ArrayList<FamilyMember> friends;
	
	private String username;
	private String default_relation;
	private String de;
	/**
	 * True while a pull-to-refresh or permission-triggered reload runs: no progress dialog is
	 * shown, and processData ends the pull animation instead of only setting the refresh time.
	 */
	private boolean isUserRefresh;
	private InputMethodManager inputMethodManager;
	CheckBox sms_setting_cb;
	View family_bottom_ll;
	TextView bottom_tv;
	private NetworkModel networkModel;
	private String finishIntent;
	private TerminalDefault terminalDefault;
	private UserTerminalDefault userTerminalDefault;
	private TerminalConfigResult.Data config;
	private TerminallistResult.Terminal terminal;
	/**
	 * Skips the config reload on the first onResume, since onCreate has just read it.
	 */
	private boolean first = true;
	private boolean chatEnable;
	private QueryUserTerminalInfoResult.Data info;
	/**
	 * Last MyEditDialog2 opened; onActivityResult writes a picked contact's number into it.
	 */
	private MyEditDialog2 editDialog;
	private String terminalName;
	/**
	 * On Android 6.0 and later this asks for contact access at start. The result is ignored
	 * because getContectName checks the permission itself on each call; older versions grant it at
	 * install, so nothing is asked.
	 */
	private void checkPermission(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return;
		}
		RxPermissions.getInstance(this).request(Manifest.permission.READ_CONTACTS)
		.subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean aBoolean) {

			}
		});
	}
	/**
	 * Reads the signed-in user and the cached config and user info of the terminal before any view
	 * is built, because initView uses config.confirmstate and the list queries need the ids. It
	 * then loads the lists and checks ownership with the server.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family);
		checkPermission();
		appDefault = new AppDefault();
		userkey = appDefault.getUserkey();
		userid = appDefault.getUserid();
		terminal = getTerminal();
		terminalDefault = new TerminalDefault(terminal.terminalid);
		config = terminalDefault.getConfig();
		userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
		info = userTerminalDefault.getInfo();
		// Terminal name used as the prefix of every member label and shown in the edit and delete
		// dialogs.
		terminalName = info.name;

		default_relation = getString(R.string.default_relation);
		de = getString(R.string.de);
		username = appDefault.getUsername();
		appDefault.getCountry();
		username = username;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Passed to every list row; chat is enabled when the config's wechat flag is 1.
		chatEnable = config.wechat == 1;
		
		
		
		
		networkModel = new NetworkModel();
		if(new AppDefault().isPetMode()){
			setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, getString(R.string.main_pet_btn_contacts));
		}else{
setupTitleIcon(info, terminal.terminalid,terminal.userterminalid, getString(R.string.family_title));
		}
		
		// When the caller passes finishIntent, the screen can only be left through the complete
		// button: the back icon is blanked, the title is hidden and the right button finishes the
		// activity (see onBackPressed and the left button case in onClick).
		finishIntent = getIntent().getStringExtra("finishIntent");
		if (finishIntent != null) {
			ImageView back_iv = (ImageView) findViewById(R.id.title_back_iv);
			back_iv.setImageResource(R.color.transparent);// 隐藏返回图标
			Button right_btn = (Button) findViewById(R.id.title_bar_right_iv);
			findViewById(R.id.title_bar_title_tv).setVisibility(View.GONE);
			right_btn.setVisibility(View.VISIBLE);
			int[] resIds = {R.attr.bg_save_btn};
			obtainStyledAttributes(resIds).recycle();
			right_btn.setBackgroundResource(R.drawable.title_next_btn_bg);
			right_btn.setText(getString(R.string.button_complite));
			right_btn.setTextColor(Color.WHITE);
			right_btn.setTextSize(17.0f);
			right_btn.setOnClickListener(this);
		}
		initView();
		initData();
		syncIsowner();
	}

	@Override
	protected void onDestroy() {
		// Posts StringMessage "21" on close only when opened with finishIntent.
		if (finishIntent != null) {
			EventBus.getDefault().post(new StringMessage("21"));
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads config from the TerminalDefault store on later resumes, so values written there
		// while paused are used by the add button check and the friend requests.
		if(!first){
			config = terminalDefault.getConfig();
		}
		first = false;
	}

	/**
	 * Fetches the user's terminal list. If the server's isowner for this terminal differs from the
	 * cached one, it adopts it through saveIsowner. Errors and non-zero codes leave the cached
	 * value unchanged.
	 */
	private void syncIsowner() {
	SocketRequest request = new SocketRequest(new TerminalListParams(userkey, userid), new NetworkListener<TerminallistResult>() {
			@Override
			public void onSuccess(TerminallistResult response) {
				if (response.code == 0) {
					// Stops at the first terminal whose id matches.
					for (Terminal t : response.result) {
						if (t.terminalid.equals(terminal.terminalid)) {
							if (t.isowner != terminal.isowner) {
								saveIsowner(t.isowner);
							}
							break;
						}
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
			}
		});
		networkModel.loadDataFromServer(request );

	}
	
	/**
	 * Updates the cached ownership flag that gates the owner-only actions, and posts StringMessage
	 * "9" with the terminal id for subscribers.
	 */
	private void saveIsowner(int isowner){
		terminal.isowner = isowner;
		EventBus.getDefault().post(new StringMessage("9",terminal.terminalid));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		networkModel.onStop();
	}
	
	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		add_btn = findViewById(R.id.add_family_btn);
		add_btn.setOnClickListener(this);
		delete_btn = findViewById(R.id.delete_family_btn);
		delete_btn.setOnClickListener(this);

		family_listview = (PullRefreshListView) findViewById(R.id.family_listview);

		family_listview.setCanRefresh(true);
		// A pull reloads the lists without the progress dialog and re-checks ownership.
		family_listview.setPullRefreshListener(new PullRefreshListener() {

			@Override
			public void onRefresh() {
				isUserRefresh = true;
				initData();
				syncIsowner();
			}

			@Override
			public void onLoadMore() {
			}
		});

		myAdapter = new MyAdapter();
		family_listview.setAdapter(myAdapter);
		family_count_tv = (TextView) findViewById(R.id.family_count_tv);
		sms_setting_cb = (CheckBox) findViewById(R.id.sms_setting_cb);
		family_bottom_ll = findViewById(R.id.family_bottom_ll);
		bottom_tv = (TextView) findViewById(R.id.bottom_tv);
		// The switch reflects config.confirmstate: 1 checks it, shows the bottom bar and the allow
		// text; any other value unchecks it, hides the bar and shows the deny text.
		if (config.confirmstate == 1) {
			sms_setting_cb.setChecked(true);
			family_bottom_ll.setVisibility(View.VISIBLE);
			bottom_tv.setText(getString(R.string.family_allow_guard));
		} else {
			sms_setting_cb.setChecked(false);
			family_bottom_ll.setVisibility(View.INVISIBLE);
			bottom_tv.setText(getString(R.string.family_deny_guard));
		}
		// Attached only after the initial setChecked, so showing the stored state does not send a
		// request.
		sms_setting_cb.setOnCheckedChangeListener(listener);
	}
	


	/**
	 * Handles the confirm-state switch; the box shows the new value only after the server accepts
	 * it.
	 */
	private OnCheckedChangeListener listener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
			// Puts the box back to its previous state at once; a non-owner, a non-zero code or a
			// failed request leaves it there.
			sms_setting_cb.setChecked(!isChecked);
			if (terminal.isowner!=1) {
				PromptUtil.toast(getApplicationContext(), getString(R.string.only_admin_can_opreate));
				return;
			}
			showProgress();
			AppDefault ad = new AppDefault();
			// Sends 1 for checked, 0 for unchecked.
			networkModel.loadDataFromServer(new SocketRequest(new UpdateConfirmStateParams(ad.getUserkey(), ad.getUserid(), terminal.terminalid, isChecked?1:0), new NetworkListener<BasicResult>() {
				@Override
				public void onSuccess(BasicResult response) {
					hideProgress();
					if (response.code == 0) {
						// The listener is detached while the box is set, otherwise setChecked
						// would call it again and send another request.
						sms_setting_cb.setOnCheckedChangeListener(null);
						// The new state is isChecked, the value the server just accepted, and
						// the saved config follows it.
						if (isChecked) {
							sms_setting_cb.setChecked(true);
							family_bottom_ll.setVisibility(View.VISIBLE);
							bottom_tv.setText(getString(R.string.family_allow_guard));
							saveConfig(1);
						} else {
							sms_setting_cb.setChecked(false);
							family_bottom_ll.setVisibility(View.INVISIBLE);
							bottom_tv.setText(getString(R.string.family_deny_guard));
							saveConfig(0);
						}
						sms_setting_cb.setOnCheckedChangeListener(listener);
					}
				}

				@Override
				public void onError(VolleyError error) {
					hideProgress();
					PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
				}
			}));
		}
	};

	/**
	 * Writes the new confirm state into the cached config and stores it, so the add button check
	 * in onClick follows it.
	 */
	private void saveConfig(int confirmstate) {
		config.confirmstate = confirmstate;
		terminalDefault.setConfig(config);
	}

	/**
	 * Starts a new load. It bumps loadId so replies from any earlier load are dropped, sets
	 * threadCount for the two counted queries, and sends the friend query only when config.shake
	 * is 1.
	 */
	private void initData() {
		if (!isUserRefresh) {
			showProgress();
		}
		threadCount = 2;
		final int id = ++loadId;
		if(config.shake==1){
		  // Friend replies do not count down threadCount and their errors are ignored, so the
		  // lists still appear, without friends, if this query fails.
		  networkModel.loadDataFromServer(new SocketRequest(new QueryFriendParams(userid, userkey, terminal.terminalid, config.imei), new NetworkListener<QueryFriendResult>() {
			@Override
			public void onError(VolleyError error) {
			}

			@Override
			public void onSuccess(QueryFriendResult response) {
				if (id != loadId) return;
				if (response.code == 0) {
					processFriends(response.result);
				}
			}

		}));
		}
		
		networkModel.loadDataFromServer(new SocketRequest(new QueryWatcherListParams(userkey, terminal.terminalid), new NetworkListener<QueryWatcherListResult>() {
			@Override
			public void onError(VolleyError error) {
				// An error still counts down, so the load finishes even when this query fails.
				if (id == loadId) subThreadCount();
			}
			@Override
			public void onSuccess(QueryWatcherListResult response) {
				if (id != loadId) return;
				if (response.code == 0) {
					// A non-zero code keeps the previous list but still counts down.
					watcherList = response.result;
				}
				subThreadCount();
			}
		}));

		networkModel.loadDataFromServer(new SocketRequest(new QueryWhiteListParams(userkey, terminal.terminalid), new NetworkListener<QueryWhiteListResult>() {
			@Override
			public void onError(VolleyError error) {
				if (id == loadId) subThreadCount();
			}

			@Override
			public void onSuccess(QueryWhiteListResult response) {
				if (id != loadId) return;
				if (response.code == 0) {
					whiteList = response.result;
				}
				subThreadCount();
			}
		}));
	}

	/**
	 * When the last counted query answers, this builds the rows and hides progress. Example: after
	 * initData sets 2, the watcher reply makes it 1 and the white-list reply makes it 0, which
	 * triggers processData.
	 */
	private void subThreadCount() {
		if (--threadCount == 0) {
			processData();
			hideProgress();
		}
	}

	private void processData() {
		// Pull-refresh stamp in month-day time form, using the device locale.
		String refreshTime = getString(R.string.refresh_time) + new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		if (isUserRefresh) {
			isUserRefresh = false;
			family_listview.onRefreshComplete(refreshTime);
		} else {
			family_listview.setRefreshTime(refreshTime);
		}
		// Null only when no load has ever succeeded; the rows are then left as they are and a
		// no-connection toast is shown.
		if (whiteList == null || watcherList == null) {
			PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
			return;
		}
		listItems.clear();
		// watcher category 1 - 2
		ArrayList<FamilyMember> admin_list = new ArrayList<FamilyMember>();
		ArrayList<FamilyMember> user_list = new ArrayList<FamilyMember>();
		// Watchers become category 1 when isowner is 1 and category 2 otherwise. The signed-in
		// user's entry, matched by its username ending with the stored one, gets the "me" label;
		// the others get their contact name, which is empty when contacts cannot be read.
		for (int i = 0; i < watcherList.size(); i++) {
			FamilyMember familyMember = new FamilyMember();
			QueryWatcherListResult.Data watcher = watcherList.get(i);
			familyMember.relation = watcher.phone.phonename;
			familyMember.phonename = getFamilyMemberName(familyMember.relation);
			familyMember.phonenumber = watcher.phone.phonenumber;
			familyMember.username = watcher.username;
			familyMember.areacode = watcher.areacode;
			if (familyMember.username.endsWith(username)) {
				familyMember.displayName = getString(R.string.me);
			} else {
				familyMember.displayName = getContectName(familyMember.phonenumber);
			}
			if (watcher.isowner == 1) {
				familyMember.category = 1;
				admin_list.add(familyMember);
			} else {
				familyMember.category = 2;
				user_list.add(familyMember);
			}
		}
		// White-list entries are category 3 and keep phoneid, which the update and delete requests
		// need.
		ArrayList<FamilyMember> white_list = null;
		// white category 3
		if (whiteList.size() > 0) {
			white_list = new ArrayList<FamilyMember>();
			for (int i = 0; i < whiteList.size(); i++) {
				FamilyMember familyMember = new FamilyMember();
				QueryWhiteListResult.Data white = whiteList.get(i);
				familyMember.relation = white.phone.phonename;
				familyMember.phonename = getFamilyMemberName(familyMember.relation);
				familyMember.phonenumber = white.phone.phonenumber;
				familyMember.phoneid = white.phoneid;
				familyMember.username = white.username;
				familyMember.displayName = getContectName(familyMember.phonenumber);

				familyMember.category = 3;
				white_list.add(familyMember);
			}
		}

		// Free slots out of 30 shared by watchers and the white list, clamped to zero. For
		// example, 5 watchers and 7 white-list entries leave 18, and 0 hides the add button.
		int number = 30 - watcherList.size() - whiteList.size();
		if (number < 0) {
			number = 0;
		}
		family_count_tv.setText(number + "");

		if (number <= 0) {
			add_btn.setVisibility(View.INVISIBLE);
		} else {
			add_btn.setVisibility(View.VISIBLE);
		}
		delete_btn.setVisibility(View.VISIBLE);
		// Groups are added in the order admin, users, white list, friends, and only when
		// non-empty.
		if (admin_list.size() > 0) {
			listItems.add(admin_list);
		}
		if (user_list.size() > 0) {
			listItems.add(user_list);
		}
		if (white_list != null && white_list.size() > 0) {
			listItems.add(white_list);
		}

		// Friends are picked up here if their reply came before the lists finished; otherwise
		// processFriends appends them itself.
		if (friends != null && friends.size() > 0) {
			listItems.add(friends);
			friends = null;
		}
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Turns a friend reply into category-4 members, with friendid as phoneid, and updates the
	 * friend counter. An empty or null friend list changes nothing.
	 */
	private void processFriends(Result result) {
		if (result.friends == null || result.friends.isEmpty()) {
			return;
		}
		friends = new ArrayList<FamilyMember>();
		for (Friend f : result.friends) {
			FamilyMember m = new FamilyMember();
			m.category = 4;
			m.phoneid = f.friendid;
			m.relation = f.relation;
			m.phonename = getFamilyMemberName(m.relation);
			m.phonenumber = f.phonenumber;
			m.displayName = getContectName(m.phonenumber);
			friends.add(m);
		}
		TextView friend_count_prefix = (TextView) findViewById(R.id.friend_count_prefix);
		TextView friend_count_tv = (TextView) findViewById(R.id.friend_count_tv);
		TextView friend_count_suffix = (TextView) findViewById(R.id.friend_count_suffix);

		friend_count_prefix.setText(",");
		// Remaining friend slots out of 10; for example, 3 friends shows 7.
		friend_count_tv.setText(String.valueOf(10 - friends.size()));
		friend_count_suffix.setText(getString(R.string.family_friends));

		// threadCount 0 means processData has already run for this load, so the friends are
		// appended here; otherwise they wait in friends.
		if (threadCount == 0) {
			listItems.add(friends);
			friends = null;
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Back does nothing when opened with finishIntent; only the complete button closes the screen
	 * then.
	 */
	@Override
	public void onBackPressed() {
		if (finishIntent == null) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_family_btn:
			// Adding needs confirmstate 1. With 0, the owner is told to turn the switch on and
			// anyone else is told the administrator turned it off.
			if (config.confirmstate == 0) {
				if (terminal.isowner == 1) {
					PromptUtil.toast(getApplicationContext(), R.string.open_switch);
				} else {
					PromptUtil.toast(getApplicationContext(), R.string.admin_turn_off_switch);
				}
			} else {
				editDialog = new MyEditDialog2(this, new EditDialogCallBack2() {
					@Override
					public void inputOver(String name, String email, String phone) {
						// checkDuplicate returns -1 when the number is neither a watcher nor on
						// the white list, and only then is the save sent. On success StringMessage
						// "11" is posted and the lists reload.
						if (checkDuplicate(phone) == -1) {
							showProgress();
							SaveWhiteListParams params = new SaveWhiteListParams(userkey, userid, terminal.terminalid, phone, name);
							networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {
								@Override
								public void onError(VolleyError error) {
									hideProgress();
									PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
								}

								@Override
								public void onSuccess(BasicResult response) {
									hideProgress();
									if (response.code == 0) {
										EventBus.getDefault().post(new StringMessage("11"));
										initData();
									} else {
										PromptUtil.toast(FamilyActivity.this.getApplicationContext(), R.string.add_failed);
									}
								}
							}));
						} else {
							PromptUtil.toast(getApplicationContext(), R.string.phonenumber_exists);
						}
					}
				}, inputMethodManager,terminalName,getString(R.string.add_member),"");
				editDialog.show();
			}

			break;
		case R.id.delete_family_btn:
			// The owner picks one member to remove; a non-owner goes straight to the
			// delete-terminal confirmation.
			if (terminal.isowner == 1) {
				DeleteFamilyDialog deleteDialog = new DeleteFamilyDialog(this, listItems, new DeleteFamilyDialog.OnSingleChooseListener() {
					@Override
					public void onChoosed(FamilyMember param) {
						switch (param.category) {
						// Removing the administrator: with other watchers, ownership is first
						// transferred through showListDialog and the terminal is deleted
						// afterwards; as the only watcher, the terminal is deleted directly.
						case 1:
							if (watcherList.size() > 1) {
								showListDialog();
							} else {
								showDeleteTerminalDialog();
							}
							break;
						case 2:
							kickUser(param.username);
							break;
						case 3:
							DeleteWhiteListParams params = new DeleteWhiteListParams(userkey, userid, terminal.terminalid, param.phoneid);
                            deleteWhite(params);
							break;
						case 4:
							// Friend removal also goes through deleteWhite, since it only needs a
							// BasicResult reply; with no config, the literal "imei" is sent.
							DeleteFriendParams params2 = new DeleteFriendParams(userid,userkey,terminal.terminalid, config==null?"imei":config.imei,param.phoneid);
							deleteWhite(params2);
							break;
						}
					}
				});
				deleteDialog.show();
			} else {
				showDeleteTerminalDialog();
			}
			break;
		case R.id.title_bar_left_iv:
			if (finishIntent == null) {
				finish();
			}
			break;
		// The complete button that is set up when finishIntent was passed.
		case R.id.title_bar_right_iv:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Opens the per-member action menu, titled with the contact name or, when that is empty, the
	 * phone number. The owner gets category-specific actions; anyone else may only edit or delete
	 * their own entry.
	 */
	public void onLongClick(FamilyMember familyMember) {
		final FamilyMember member = familyMember;
		final String phonenumber = TextUtils.isEmpty(familyMember.displayName) ? familyMember.phonenumber : familyMember.displayName;
		if (terminal.isowner == 1) {
			switch (familyMember.category) {
			// Administrator entry: edit saves under the signed-in user's username, and delete
			// follows the same transfer-then-delete rule as the delete button.
			case 1:
				MyMultiDialog dialog = new MyMultiDialog(this, phonenumber, new MultiDialogCallBack() {

					@Override
					public void onClick1() {
						MyEditDialog2 dialog = editDialog = new MyEditDialog2(FamilyActivity.this, new EditDialogCallBack2() {
							@Override
							public void inputOver(String name, String email, String phone) {
								UpdateUserTerminalInfo2Params params = new UpdateUserTerminalInfo2Params(userkey, terminal.terminalid, username, name, phone, member.areacode);
								updateInfo(params);
							}
						}, inputMethodManager,terminalName,phonenumber,member.username);
						dialog.show();
						dialog.setContent(member.relation, member.phonenumber);
					}

					@Override
					public void onClick2() {
						if (watcherList.size() > 1) {
							showListDialog();
						} else {
							showDeleteTerminalDialog();
						}

					}

					@Override
					public void onClick3() {
					}
				},2);
				dialog.setBtnName(getResources().getString(R.string.edit), getResources().getString(R.string.delete), null);
				dialog.show();

				break;
			// Ordinary watcher: transfer ownership to them, edit their relation and number, or
			// kick them.
			case 2:
				MyMultiDialog dialog2 = new MyMultiDialog(this, phonenumber, new MultiDialogCallBack() {

					@Override
					public void onClick1() {
						changeOwner(member.username);
					}

					@Override
					public void onClick2() {
						MyEditDialog2 dialog = editDialog = new MyEditDialog2(FamilyActivity.this, new EditDialogCallBack2() {
							@Override
							public void inputOver(String name, String email, String phone) {
								UpdateUserTerminalInfo2Params params = new UpdateUserTerminalInfo2Params(userkey, terminal.terminalid, member.username, name, phone, member.areacode);
								updateInfo(params);
							}
						}, inputMethodManager,terminalName,phonenumber,member.username);
						dialog.show();
						dialog.setContent(member.relation, member.phonenumber);
					}

					@Override
					public void onClick3() {
						kickUser(member.username);
					}
				},3);
				dialog2.setBtnName(getResources().getString(R.string.transfer_admin), getResources().getString(R.string.edit), getResources().getString(R.string.delete));
				dialog2.show();

				break;
			// White-list entry: edit sends the entry's phoneid so the server updates the same
			// record; delete removes it.
			case 3:
				MyMultiDialog dialog3 = new MyMultiDialog(this, phonenumber, new MultiDialogCallBack() {

					@Override
					public void onClick1() {
						editDialog = new MyEditDialog2(FamilyActivity.this, new EditDialogCallBack2() {
							@Override
							public void inputOver(String name, String email, String phone) {
								UpdateWhiteListParams params = new UpdateWhiteListParams(userkey, userid, terminal.terminalid, phone, name, member.phoneid);
								updateWhite(params);
							}
						}, inputMethodManager,terminalName,phonenumber,"");
						editDialog.show();
						editDialog.setContent(member.relation, member.phonenumber);
					}

					@Override
					public void onClick2() {
						DeleteWhiteListParams params = new DeleteWhiteListParams(userkey, userid, terminal.terminalid, member.phoneid);
						deleteWhite(params);
					}

					@Override
					public void onClick3() {
					}
				},2);
				dialog3.setBtnName(getResources().getString(R.string.edit), getResources().getString(R.string.delete), null);
				dialog3.show();
				break;
			// Friend entry: edit changes only the relation through the single-field MyEditDialog,
			// and delete removes the friend.
			case 4:
				MyMultiDialog dialog4 = new MyMultiDialog(this, phonenumber,new MultiDialogCallBack() {
					@Override
					public void onClick3() {
					}
					@Override
					public void onClick2() {
						DeleteFriendParams params = new DeleteFriendParams(userid,userkey,terminal.terminalid, config==null?"imei":config.imei,member.phoneid);
						deleteWhite(params);
					}
					@Override
					public void onClick1() {
						new MyEditDialog(FamilyActivity.this,phonenumber, terminalName,new EditDialogCallBack() {
									@Override
									public void inputOver(String relation) {
										UpdateFriendParams params = new UpdateFriendParams(userid,userkey,terminal.terminalid, config==null?"imei":config.imei,member.phoneid,relation);
										updateWhite(params);
									}
								},member.relation).show();
					}
				},2);
			dialog4.setBtnName(getResources().getString(R.string.edit), getResources().getString(R.string.delete), null);
			dialog4.show();
			break;
			}
		} else {
			// Non-owner menu: edit and delete act only when the member's username ends with the
			// signed-in one, and delete then removes the terminal.
			MyMultiDialog dialog = new MyMultiDialog(this, phonenumber, new MultiDialogCallBack() {

				@Override
				public void onClick1() {
					if (member.username.endsWith(username)) {
						MyEditDialog2 dialog = editDialog = new MyEditDialog2(FamilyActivity.this, new EditDialogCallBack2() {
							@Override
							public void inputOver(String name, String email, String phone) {
								UpdateUserTerminalInfo2Params params = new UpdateUserTerminalInfo2Params(userkey, terminal.terminalid, username, name, phone, member.areacode);
								updateInfo(params);
							}
						}, inputMethodManager,terminalName,phonenumber,member.username);
						dialog.show();
						dialog.setContent(member.relation, member.phonenumber);
					} else {
						PromptUtil.toast(getApplicationContext(), R.string.only_admin_can_edit);
					}
				}

				@Override
				public void onClick2() {
					if (member.username.endsWith(username)) {
						showDeleteTerminalDialog();
					} else {
						PromptUtil.toast(getApplicationContext(), R.string.only_admin_can_delete);
					}
				}

				@Override
				public void onClick3() {
				}
			},2);
			dialog.setBtnName(getResources().getString(R.string.edit), getResources().getString(R.string.delete), null);
			dialog.show();
		}
	}

	/**
	 * Sends any removal request whose reply is a BasicResult and reloads on code 0; used for
	 * white-list and friend deletions.
	 */
	private void deleteWhite(BasicParams params) {
		showProgress();
		networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {
			@Override
			public void onSuccess(BasicResult response) {
				hideProgress();
				if (response.code == 0) {
					initData();
				} else {
					PromptUtil.toast(FamilyActivity.this.getApplicationContext(), R.string.delete_failed);
				}
			}

			@Override
			public void onError(VolleyError error) {
				hideProgress();
				PromptUtil.toast(FamilyActivity.this.getApplicationContext(), R.string.app_no_connection);

			}
		}));
	}

	/**
	 * Same pattern for white-list and friend updates, with a modify-failed toast on non-zero
	 * codes.
	 */
	private void updateWhite(BasicParams  params) {
		showProgress();
		networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {
			@Override
			public void onError(VolleyError error) {
				hideProgress();
				PromptUtil.toast(FamilyActivity.this.getApplicationContext(), R.string.app_no_connection);
			}

			@Override
			public void onSuccess(BasicResult response) {
				hideProgress();
				if (response.code == 0) {
					initData();
				} else {
					PromptUtil.toast(FamilyActivity.this.getApplicationContext(), R.string.modify_failed);
				}
			}
		}));
	}

	/**
	 * Updates a watcher's name and number. When the edited username ends with the signed-in one,
	 * the stored user info takes the new relation so it matches the server.
	 */
	private void updateInfo(final UpdateUserTerminalInfo2Params params) {
		showProgress();
		networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {
			@Override
			public void onError(VolleyError error) {
				hideProgress();
				PromptUtil.toast(FamilyActivity.this.getApplicationContext(), R.string.app_no_connection);
			}

			@Override
			public void onSuccess(BasicResult response) {
				hideProgress();
				if (response.code == 0) {
					if (params.username.endsWith(username)) {
						info.relation = params.relation;
						userTerminalDefault.setInfo(info);
					}
					initData();
				} else {
					PromptUtil.toast(FamilyActivity.this.getApplicationContext(), R.string.modify_failed);
				}
			}
		}));

	}

	/**
	 * Asks for confirmation naming the terminal; on confirm it shows progress and calls delete,
	 * which hides it.
	 */
	private void showDeleteTerminalDialog() {
		MyCommitDialog dialog = new MyCommitDialog(FamilyActivity.this, getString(R.string.delete_watch) + " ", getString(R.string.confirm_delete_watch) + " " + terminalName + "?",
				new CommitDialogCallBack() {

					@Override
					public void onCommit() {
						showProgress();
						delete();
					}
					@Override
					public void onCancel() {
					}
				});
		dialog.show();
	}

	/**
	 * Deletes the terminal for this user, so the caller must already show progress. On code 0 it
	 * posts StringMessage "1" and closes the screen; other codes only hide progress.
	 */
	private void delete() {
		SocketRequest request = new SocketRequest(new DeleteTerminalParams(userkey, userid, terminal.terminalid), new NetworkListener<BasicResult>() {
			@Override
			public void onError(VolleyError error) {
				hideProgress();
				PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
			}

			@Override
			public void onSuccess(BasicResult response) {
				hideProgress();
				if (response.code == 0) {
					EventBus.getDefault().post(new StringMessage("1"));
					finish();
				}
			}
		});
		networkModel.loadDataFromServer(request);
	}

	/**
	 * Removes a watcher by username, sending the current local time as yyyy-MM-dd HH:mm:ss. On
	 * success it posts "11" and reloads.
	 */
	private void kickUser(String username) {
		showProgress();
		Calendar ar = Calendar.getInstance(Locale.getDefault());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date d = new Date(ar.getTimeInMillis());
		String dateTime = format.format(d);

		KickTermimalUserParams params = new KickTermimalUserParams(username, userkey, userid, terminal.terminalid, dateTime);
		networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {
			@Override
			public void onError(VolleyError error) {
				hideProgress();
				PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
			}

			@Override
			public void onSuccess(BasicResult response) {
				hideProgress();
				if (response.code == 0) {
					EventBus.getDefault().post(new StringMessage("11"));
					initData();
				} else {
					PromptUtil.toast(getApplicationContext(), R.string.delete_failed);
				}
			}
		}));
	}

	/**
	 * One row per category group. getView builds a new FamilyListItem on every call without
	 * reusing convertView, and every item id is 0.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return new FamilyListItem(FamilyActivity.this, listItems.get(position), chatEnable);
		}

	}

	/**
	 * Lets the owner choose the new administrator before the terminal is deleted. getContactName
	 * fills the names and sets ownerIndex, and picking one sets deleteTerminal so changeOwner
	 * deletes the terminal after a successful transfer.
	 */
	private void showListDialog() {
		List<String> list = getContactName();
		final Dialog dialog = new Dialog(this, R.style.list_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
		dialog.setContentView(view);
		WindowManager.LayoutParams ap = dialog.getWindow().getAttributes();
		// The dialog width is the window width less 30 dp.
		ap.width = PlatformUtil.windowWidth(this) - DensityUtil.dip2px(this, 30);
		dialog.getWindow().setAttributes(ap);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		ListView listView = (ListView) view.findViewById(R.id.dialog_listview);
		MyUserListAdapter adapter = new MyUserListAdapter(list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// the owner is left out of the list, so positions after it are shifted by one
				int p = position >= ownerIndex ? position + 1 : position;
				deleteTerminal = true;
				// For example, with watchers [A, owner, C], ownerIndex is 1 and the list shows A
				// and C; tapping C at position 1 selects watcherList index 2.
				changeOwner(watcherList.get(p).username);
			}
		});

		view.findViewById(R.id.dialog_dismiss).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView label_tv = (TextView) view.findViewById(R.id.dialog_title);
		label_tv.setText(getString(R.string.transfer_admin));
		dialog.show();
	}

	/**
	 * Index in watcherList of the watcher with isowner 1, set by getContactName; showListDialog
	 * uses it to map list positions back to watchers.
	 */
	private int ownerIndex;

	/**
	 * Names of all non-owner watchers in watcherList order, falling back to the phone number when
	 * no contact name is found. It must run before a click is mapped, because it sets ownerIndex.
	 */
	private List<String> getContactName() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < watcherList.size(); i++) {
			QueryWatcherListResult.Data watcher = watcherList.get(i);
			if (watcher.isowner != 1) {
				String name = getContectName(watcher.phone.phonenumber);
				if ("".equals(name)) {
					name = watcher.phone.phonenumber;
				}
				list.add(name);
			} else {
				ownerIndex = i;
			}
		}
		return list;
	}

	/**
	 * Shows plain strings, reusing row views through the tag that holds their TextView.
	 */
	static class MyUserListAdapter extends BaseAdapter {
		private List<String> list;
		private Context context;

		public MyUserListAdapter(List<String> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.change_owner_list_item, null);
				textView = (TextView) convertView.findViewById(R.id.dialog_listview_textview);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}

			textView.setText(list.get(position));
			return convertView;
		}

	}

	/**
	 * Set by showListDialog so that the next successful changeOwner deletes the terminal; cleared
	 * after the reply.
	 */
	private boolean deleteTerminal;

	/**
	 * Confirms and sends an ownership transfer to the given value, which is shown in the prompt
	 * and sent as the new owner; callers pass a username. The timestamp is taken when the dialog
	 * is built, not at commit.
	 */
	private void changeOwner(String phonenumber) {
		Calendar ar = Calendar.getInstance(Locale.getDefault());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date d = new Date(ar.getTimeInMillis());
		final String dateTime = format.format(d);

		MyCommitDialog dialog = new MyCommitDialog(this, getString(R.string.transfer_admin), getString(R.string.confirm_transfer_admin) + " " + phonenumber + " ?", new CommitDialogCallBack() {

			@Override
			public void onCommit() {
				showProgress();
				AppDefault ad = new AppDefault();
				ChangeTerminalOwnerParams params = new ChangeTerminalOwnerParams(ad.getUserkey(), ad.getUserid(), terminal.terminalid, config.imei, phonenumber, dateTime);
				networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {
					@Override
					public void onError(VolleyError error) {
						hideProgress();
						PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
						deleteTerminal = false;
					}
					@Override
					public void onSuccess(BasicResult response) {
						// After a transfer chosen for deletion, progress stays up and delete()
						// runs. Otherwise progress is hidden, and a successful transfer marks this
						// user as non-owner and reloads.
						if (deleteTerminal && response.code == 0) {
							delete();
						} else {
							hideProgress();
							if (response.code == 0) {
								saveIsowner(0);
								initData();
							}
						}
						deleteTerminal = false;
					}
				}));
			}
			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Code 100 returns a picked contact. The first phone number is taken with spaces removed
		// and put into the open edit dialog, editDialog: every MyEditDialog2 opened here is kept
		// there.
		if (requestCode == 100) {
			Uri contactData = data.getData();
			// Looks up the picked contact's phone numbers by contact id; only the first row is
			// used.
			Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, "contact_id=" + ContentUris.parseId(contactData), null, null);
			String phonenumber = null;
			if (c == null) {
				return;
			} else if (c.moveToFirst()) {
				phonenumber = c.getString(0).replaceAll(" ", "");
			}
			c.close();

			// When the contact has no phone row, the toast points to the contact permission.
			if (phonenumber == null) {
				String appName = getResources().getString(R.string.app_name);
				PromptUtil.toast(getApplicationContext(), appName + getString(R.string.permission_error));
			} else {
				if (editDialog.isShowing()) {
					editDialog.setContent(null, phonenumber);
				}
			}
		} else if (requestCode == 99) {
			// Result 99 carries an operation extra: "refresh" drops ownership and reloads, while
			// "finish" posts "1" and closes, as delete() does on success.
			String op = data.getStringExtra("operation");
			if ("refresh".equals(op)) {
				saveIsowner(0);
				initData();
			} else if ("finish".equals(op)) {
				EventBus.getDefault().post(new StringMessage("1"));
				finish();
			}
		}
	}

	/**
	 * Returns 0 when the number exactly equals any white-list or watcher number from the last
	 * load, and -1 otherwise; null lists count as empty.
	 */
	private int checkDuplicate(String phone) {
		// 白名单
		if (whiteList != null && whiteList.size() > 0) {
			for (int i = 0; i < whiteList.size(); i++) {
				if (phone.equals(whiteList.get(i).phone.phonenumber)) {
					return 0;
				}
			}
		}
		// 监护人
		if (watcherList != null && watcherList.size() > 0) {
			for (int i = 0; i < watcherList.size(); i++) {
				if (phone.equals(watcherList.get(i).phone.phonenumber)) {
					return 0;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Builds the label as the terminal name plus default_relation when the relation is empty, or
	 * the terminal name, de and the relation otherwise.
	 */
	private String getFamilyMemberName(String relation) {
		StringBuilder builder = new StringBuilder(terminalName);
		if ("".equals(relation)) {
			builder.append(default_relation);
		} else {
			builder.append(de);
			builder.append(relation);
		}
		return builder.toString();
	}
	/**
	 * Returns the contact name for the number. Without contact access it asks for the permission
	 * with request code 1 on this call and returns an empty string.
	 */
	private String getContectName(String phonenumber) {
		String contactName = "";
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},1);
		} else {
			contactName = ContactUtil.getContactName(this, phonenumber);
		}
		return contactName;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 1 comes from getContectName; once access is granted, the lists reload without the
		// progress dialog so contact names appear.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				isUserRefresh = true;
				initData();
				syncIsowner();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
