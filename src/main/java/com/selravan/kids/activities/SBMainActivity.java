/*
 * The home screen for the signed-in user's bound watches. A swipeable header row picks one
 * terminal, and that terminal's cached config decides which panels appear (pet or child layout,
 * pedometer, heart rate, manual or powered-off notices), while a map and the address and battery
 * rows follow its live location stream. setupViews creates the presenters and models and then
 * calls bindData, which calls init and then initTerminalHeaders, which calls changeTerminal; the
 * terminal list and the two TerminalDefault/UserTerminalDefault arrays are parallel by index and
 * are rebuilt together. EventBus string codes trigger refreshes, rebinding and dialogs. Dialing
 * goes either straight to the system dialer or, when monitoring is enabled, through a dialog that
 * can start a monitor request or a video call. onStart and onStop start and stop the models, and
 * onDestroy releases the subscriptions and delegates.
 */
package com.selravan.kids.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.util.SimpleArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.GeTuiIntentService;
import com.selravan.kids.base.GeTuiPushService;
import com.selravan.kids.base.MyConstants;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.base.MyResultReceiver;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.bean.TerminalIcon;
import com.selravan.kids.component.DBUtils;
import com.selravan.kids.component.HeartService;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.config.TerminalConfig;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.CacheEntry;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.Presenter;
import com.selravan.kids.mvp.authphone.AuthPhoneDelegate;
import com.selravan.kids.mvp.authphone.AuthPhoneDelegateImpl;
import com.selravan.kids.mvp.delterminal.DeleteTerminalDelegate;
import com.selravan.kids.mvp.delterminal.DeleteTerminalDelegateImpl;
import com.selravan.kids.mvp.map.BitmapHolder;
import com.selravan.kids.mvp.map.GMapGeocodeModel;
import com.selravan.kids.mvp.map.MapPresenter;
import com.selravan.kids.mvp.pedometer.IPedometerView;
import com.selravan.kids.mvp.pedometer.PedometerPresenter;
import com.selravan.kids.mvp.reai.HeaderAdapter;
import com.selravan.kids.mvp.reai.LocationFencingModel;
import com.selravan.kids.mvp.reai.ShadowTransformer;
import com.selravan.kids.mvp.silent.DefaultSilentDelegate;
import com.selravan.kids.mvp.silent.SilentDelegate;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SetMonitorRunnable;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.SetMonitorParams;
import com.selravan.kids.network.socket.request.TerminalConfigParams;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.Phone;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.network.socket.response.UserReadResult;
import com.selravan.kids.video.CallActivity;
import com.selravan.kids.video.CallUpWatchClient;
import com.selravan.kids.video.HeartRateActiveResult2;
import com.selravan.kids.video.JCCallUtils;
import com.selravan.kids.video.JCEvent.JCEvent;
import com.selravan.kids.video.JCManager;
import com.selravan.kids.video.Logger;
import com.selravan.kids.video.VideoCallInfoParams;
import com.selravan.kids.video.VideoCallInfoResult;
import com.selravan.kids.view.HeaderViewPager;
import com.selravan.kids.view.ImageUtils;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.DialPhoneDialog;
import com.selravan.kids.view.dialog.DialPhoneNumberCallBack;
import com.selravan.kids.view.dialog.MonitorDialog;
import com.selravan.kids.view.dialog.MyPromptDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.igexin.sdk.PushManager;
import com.justalk.cloud.lemon.MtcCli;
import com.tbruyelle.rxpermissions.RxPermissions;

import common.utils.LanguageUtil;
import common.utils.MyLogger;
import common.utils.NetUtil;
import common.utils.PermissionUtils;
import common.utils.PromptUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

@EActivity(R.layout.activity_sb_main)
public class SBMainActivity extends BaseActivity implements OnMapReadyCallback, IPedometerView {

    /**
     * Request codes passed to PermissionUtils.CheckPermission so that a grant result can be
     * matched to the action that asked for it; STORAGE serves both storage permissions, and
     * TERMINAL_MANAGE serves both the settings and the family screens.
     */
    final static private int ADD_TERMINAL = 0;
    final static private int DELETE_TERMINAL = 1;
    final static private int CHAT = 2;
    final static private int STORAGE = 3;
    final static private int READ_CONTACTS = 4;
    final static private int TERMINAL_INFO = 5;
    final static private int TERMINAL_MANAGE = 6;

    boolean show_all_terminal = false;
    boolean isOldManMode;

    MapFragment mapFragment;
    GoogleMap googleMap;

    UserDefault userDefault;
    AppDefault appDefault;
    /**
     * Watches loaded from UserDefault in bindData. When it is null or empty, most click handlers
     * fall back to addTerminal instead of opening a per-watch screen.
     */
    List<TerminallistResult.Terminal> mTerminals;

    /**
     * Indexed exactly like mTerminals: entry i holds the stored state for mTerminals.get(i). Both
     * arrays are rebuilt by init whenever the list is reloaded.
     */
    UserTerminalDefault[] mUserTerminalDefaults;
    TerminalDefault[] mTerminalDefaults;

    /**
     * The array entries at selectedPosition, assigned in changeTerminal; they stay null until the
     * first terminal is selected.
     */
    UserTerminalDefault mCurrentUserTerminalDefault;
    TerminalDefault mCurrentTermianal;

    /**
     * Carries the outcome of the monitor request started in startMonitor; handleMessage switches
     * on what codes 1, 2, 3 and 100.
     */
    MyHandler monitorHandler = new MyHandler(this);

    HeaderAdapter headerAdapter;
    List<TerminalIcon> imageList;

    SilentDelegate silentDelegate;

    @ViewById(R.id.viewPager)
    HeaderViewPager viewPager;
    @ViewById(R.id.chat_tv)
    TextView chat_tv;
    @ViewById(R.id.chat_red_point)
    TextView chat_red_point;

    @ViewById(R.id.watch_time_tv)
    TextView watch_time_tv;
    @ViewById(R.id.address_tv)
    TextView address_tv;
    @ViewById(R.id.battery_iv)
    ImageView battery_iv;
    @ViewById(R.id.battery_tv)
    TextView battery_tv;
    @ViewById(R.id.terminal_name_tv)
    TextView terminal_name_tv;
    @ViewById(R.id.root)
    View rootView;
    @ViewById(R.id.pet_call_btn_rl)
    View pet_call_btn_rl;
    @ViewById(R.id.pet_mode_ll)
    View pet_mode_ll;
    @ViewById(R.id.old_child_mode_ll)
    View old_child_mode_ll;
    @ViewById(R.id.heart_rate_btn_iv)
    ImageView heart_rate_btn_iv;
    @ViewById(R.id.loc_mode_tv)
    TextView loc_mode_tv;
    @ViewById(R.id.power_off_ll)
    LinearLayout power_off_ll;
    @ViewById(R.id.manual_tv)
    TextView manual_tv;
    @ViewById(R.id.dial_btn)
    View dial_btn;
    @ViewById(R.id.dial_tv)
    TextView dial_tv;
    @ViewById(R.id.control_btn)
    View control_btn;
    @ViewById(R.id.control_tv)
    TextView control_tv;
    @ViewById(R.id.chat_btn)
    View chat_btn;
    @ViewById(R.id.app_setting_btn)
    View app_setting_btn;

    @ViewById(R.id.pedometer_ll)
    View pedometer_ll;
    @ViewById(R.id.pedometer_tv)
    TextView pedometer_tv;

    @ViewById(R.id.floatingActionButton)
    FloatingActionButton mFloatingActionButton;

    private MonitorDialog monitorDialog;

    /**
     * Static so that the video-call screens can read them; changeTerminal fills them from the
     * selected terminal when video calling is enabled.
     */
    public static String videoterminalid = "";

    public static String displayName = "";  //被呼叫端显示名
    public static String peerDisplayName = ""; //呼叫端显示名
    public static int video_jf;
    /**
     * Passed to DialPhoneDialog; getVideoCallInfo sets it to 2 when the watch's video service is
     * bought and to 0 otherwise, and changeTerminal resets it to 0 when video_jf is 0.
     */
    public static int videoStatus;
    private NetworkModel networkModel;

    @AfterViews
    void setupViews() {
        // The map arrives later through onMapReady, so googleMap stays null until then and every
        // use of it is null-checked.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        if (MyConstants.VideoCallEnabled) {
            JCManager.getInstance().initialize(getApplication());
        }
        // Only whether the empty PushFlag file exists matters here; if creating it fails, the
        // error is printed and startup goes on.
        File dir = getApplicationContext().getFilesDir();
        File file = new File(dir, "PushFlag");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        checkPermission();
        //初始化推送服务
        PushManager.getInstance().initialize(getApplicationContext(), GeTuiPushService.class);
        // 注册推送接收消息
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiIntentService.class);
        // The heart service is started with action "start" here and stopped in onDestroy.
        Intent intent = new Intent(SBMainActivity.this, HeartService.class);
        intent.setAction("start");
        startService(intent);

        // --------- MVP ----------
        networkModel = new NetworkModel();
        // The presenter, the delete delegate and the location model must exist before bindData
        // runs, because bindData calls startPedo and setTerminals, and changeTerminal subscribes
        // to locationFencingModel.
        pedometerPresenter = new PedometerPresenter(this);
        pedometerPresenter.attachView(this);

        viewDelagate = new DeleteTerminalDelegateImpl(this);

        silentDelegate = new DefaultSilentDelegate();

        locationFencingModel = new LocationFencingModel();
        // Address updates are applied only when they belong to the selected terminal. datetime
        // must be at least 12 characters long; characters 8–11 are read as hour and minute, e.g.
        // "1435" with one-character units "h" and "m" becomes "14h35" after the first insert and
        // "14h35m" after the second.
        locationAddressSubscription =
                locationFencingModel.addressChange().subscribe(new Action1<LocationResult.Data>() {
                    @Override
                    public void call(LocationResult.Data data) {
                        if (selectedTerminal != null && selectedTerminal.terminalid.equals(data.terminalid)) {
                            String value = data.datetime.substring(8, 12);
                            StringBuilder builder = new StringBuilder(value);
                            builder.insert(2, getString(R.string.main_hour));
                            builder.insert(5, getString(R.string.main_minute));
                            String s = builder.toString();
                            // When no watch is bound, updates are dropped, so stale updates cannot
                            // show data on an empty screen.
                            if (mTerminals == null || mTerminals.size() == 0) return;
                            updateCurrentInfo(s, data.battery, data.batteryBar);
                            // Coordinates arrive as integer micro-degrees, e.g. 22543096 / 1e6 =
                            // 22.543096; showLocation ignores a zero latitude or longitude.
                            showLocation(new LatLng(data.googleLat / 1e6, data.googleLng / 1e6));
                        }
                    }
                });

        // Custom asset font for the step counter only.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/123.ttf");
        pedometer_tv.setTypeface(typeface);

        bindData();

        // ---------- EventBus ----------
        EventBus eventBus = EventBus.getDefault();
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // setup harmless.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Collects geocoding subscriptions created by getAddress; onDestroy unsubscribes them all
        // at once.
        compositeSubscription = new CompositeSubscription();
    }


    /**
     * Kept across rebuilds so that initTerminalHeaders can restore the same watch after a refresh,
     * provided it is still within range.
     */
    int selectedPosition;


    /**
     * Reloads the user, the terminal list and all per-terminal state from storage. Runs at setup,
     * after a refresh returns 200, and on event "21". With no watches it resets the screen and
     * opens the add-watch flow.
     */
    private void bindData() {
        appDefault = new AppDefault();
        userDefault = new UserDefault(appDefault.getUserid());
        mTerminals = userDefault.getTerminals();

        // Receives the list even when it is null or empty; the presenter decides what to poll.
        pedometerPresenter.startPedo(mTerminals);

        if (mTerminals != null) {
            if (MyConstants.VideoCallEnabled) {
                // Video login is attempted whenever a list exists, even an empty one.
                loginJustTalkCloud();
            }
        }
        if (mTerminals != null && !mTerminals.isEmpty()) {
            init();
            initTerminalHeaders();

            // The delete delegate keeps its own reference to the current list so that it can act
            // on any terminal.
            viewDelagate.setTerminals(mTerminals);
        } else {
            // Clearing selectedTerminal makes setupRedPoint, the map click handlers and the other
            // guards treat the screen as having no watch.
            selectedTerminal = null;
            pedometer_tv.setText("0");
            if (null != mTerminals) {
                mTerminals.clear();
            }
            if (null != googleMap) {
                googleMap.clear();
                hideViews();
            }

            hideViews();

            addTerminal();
            // headerAdapter is non-null only when an earlier bind had watches; an empty adapter
            // replaces it so that the old header pages disappear.
            if (headerAdapter != null) {
                pedometer_tv.setVisibility(View.INVISIBLE);
                viewPager.setAdapter(new HeaderAdapter(null));
            }

            // Stops the previous terminal's location stream, since no terminal is selected any
            // more.
            if (null != locationFencingsubscription && !locationFencingsubscription.isUnsubscribed()) {
                locationFencingsubscription.unsubscribe();
            }

            if (null != locationAddressSubscription && locationAddressSubscription.isUnsubscribed()) {
                locationAddressSubscription.unsubscribe();
            }
        }
    }

    /**
     * Sizes both state arrays to the list and fills them in the same order, then queries unread
     * message counts for every terminal. getImages and changeTerminal depend on this having run
     * first.
     */
    private void init() {
        int size = mTerminals.size();
        mTerminalDefaults = new TerminalDefault[size];
        mUserTerminalDefaults = new UserTerminalDefault[size];

        for (int i = 0; i < size; i++) {
            TerminallistResult.Terminal terminal = mTerminals.get(i);

            mTerminalDefaults[i] = new TerminalDefault(terminal.terminalid);
            mUserTerminalDefaults[i] = new UserTerminalDefault(terminal.userterminalid);

            // ---------未读信息---------
            DBUtils.queryMsgCount(this, terminal);
        }
    }

    private ShadowTransformer shadowTransformer;

    /**
     * Rebuilds the header pages and chooses the selection. A selectedPosition beyond the new list
     * falls back to 0: e.g. with selectedPosition 3 and 2 watches, 2 - 1 = 1 < 3, so watch 0 is
     * selected. Time sync is requested for whichever terminal is chosen.
     */
    private void initTerminalHeaders() {
        imageList = getImages();

        headerAdapter = new HeaderAdapter(imageList);

        // The old transformer is detached first; otherwise its listener would keep firing
        // changeTerminal for pages of the old adapter.
        if (shadowTransformer != null) {
            viewPager.removeOnPageChangeListener(shadowTransformer);
        }
        shadowTransformer = new ShadowTransformer(viewPager, headerAdapter);

        viewPager.setAdapter(headerAdapter);
        viewPager.setPageTransformer(false, shadowTransformer);

        if (imageList.size() - 1 < selectedPosition) {
            changeTerminal(0);
            MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), mTerminals.get(0).terminalid);
            viewPager.setCurrentItem(0);
        } else {
            changeTerminal(selectedPosition);
            MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), mTerminals.get(selectedPosition).terminalid);
            viewPager.setCurrentItem(selectedPosition);
        }

        // Swiping switches the terminal, tapping opens the info screen, and a long press starts
        // deletion.
        shadowTransformer.setListener(new ShadowTransformer.SelectedTerminalChangeListener() {
            @Override
            public void onChange(int position) {
                changeTerminal(position);
            }

            @Override
            public void onClick(int position) {
                if (selectedTerminal != null)
                    startActivityWithTerminal(TerminalInfoActivity_.class, selectedTerminal);

            }

            @Override
            public void onLongClick(int position) {
                deleteTerminal();
            }
        });

    }

    Subscription locationFencingsubscription, locationAddressSubscription;
    LocationFencingModel locationFencingModel;

    /**
     * Switches every per-watch view to the terminal at position and ignores out-of-range
     * positions. It also runs again for event "19" to reapply the current terminal's cached
     * config.
     */
    private void changeTerminal(final int position) {
        if (position < 0 || position >= mTerminals.size()) return;

        if (googleMap != null) {
            googleMap.clear();
        }

        hideViews();

        selectedPosition = position;
        mCurrentTermianal = mTerminalDefaults[position];
        mCurrentUserTerminalDefault = mUserTerminalDefaults[position];
        selectedTerminal = mTerminals.get(position);

        // ---------终端配置信息---------
        final TerminalConfigResult.Data config = mCurrentTermianal.getConfig();

        //视频通话相关配置
        if (MyConstants.VideoCallEnabled) {
            // video_jf 0 forces videoStatus to 0, so the dial dialog is built without the video
            // option until getVideoCallInfo runs.
            videoterminalid = mTerminals.get(position).videoterminalid;
            video_jf = mCurrentTermianal.getConfig().video_jf;
            if (video_jf == 0) {
                videoStatus = 0;
            }
            if (mCurrentUserTerminalDefault.getInfo() != null) {
                displayName = mCurrentUserTerminalDefault.getInfo().relation;  //被呼叫端设置用户昵称，注意排除中文
                peerDisplayName = mCurrentUserTerminalDefault.getInfo().name; //呼叫端用户昵称，注意排除中文
            }
        }
        // The heart-rate button is shown only when heart_rate is 1.
        heart_rate_btn_iv.setVisibility(config.heart_rate == 1 ? View.VISIBLE : View.GONE);

        // ---------切换运行时配置---------
        appDefault.setRunningMode(mCurrentTermianal.getConfig().imei);

        // ---------修改宠物模式---------
        if (appDefault.isPetMode()) {
            pet_mode_ll.setVisibility(View.VISIBLE);
            old_child_mode_ll.setVisibility(View.GONE);
            // In pet mode, the call button appears only when make_call is 1.
            if (config.make_call == 1) {
                pet_call_btn_rl.setVisibility(View.VISIBLE);
            } else {
                pet_call_btn_rl.setVisibility(View.GONE);
            }
        } else {
            pet_mode_ll.setVisibility(View.GONE);
            old_child_mode_ll.setVisibility(View.VISIBLE);
        }

        // ---------手表姓名---------
        String name = imageList.get(position).terminalName;
        terminal_name_tv.setText(name);

        // ---------手表静音配置---------
        silentDelegate.changeTerminal(selectedTerminal.terminalid);

        // The pedometer and the live location views both depend on the work mode being an
        // automatic-location mode.
        boolean isAutoMode = TerminalConfig.isAudoLocationMode(config.workmode);

        setupRedPoint();

        // The previous subscription is cancelled before the new one is made, so only the selected
        // terminal's stream updates the views.
        if (locationFencingsubscription != null && !locationFencingsubscription.isUnsubscribed())
            locationFencingsubscription.unsubscribe();

        // ---------计步器---------
        if (config.pedometer == 1 && isAutoMode) {
            pedometer_ll.setVisibility(View.VISIBLE);
            String stepsToday = mCurrentTermianal.getStepsToday();
            if (stepsToday != null) {
                pedometer_tv.setText(stepsToday);
            } else {
                pedometer_tv.setText("0");
            }
        } else {
            pedometer_ll.setVisibility(View.GONE);
        }
        // ---------定位模式---------

        if (!isAutoMode) {
            if (null != googleMap) {
                googleMap.clear();
            }
            hideAllViews(2);
        }

        // The stream emits a status or address string: the manual-mode text hides the views with
        // the manual notice, the powered-off text shows the power-off panel and hides the
        // pedometer, any other text is an address, and null just shows the views. In the address
        // branch the pedometer row follows only the pedometer flag.
        locationFencingsubscription = locationFencingModel.locationChange(mCurrentTermianal.getTerminalid()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                if ("手动模式".equals(s) && selectedTerminal != null) {
                    if (null != googleMap) {
                        googleMap.clear();
                    }
                    hideAllViews(2);
                } else if (s != null && selectedTerminal != null) {
                    if ("已关机".equals(s)) {
                        if (null != googleMap) {
                            googleMap.clear();
                        }
                        hideAllViews(1);
                        pedometer_ll.setVisibility(View.GONE);

                    } else {
                        showAllViews();
                        pedometer_ll.setVisibility(config.pedometer == 1 ? View.VISIBLE : View.GONE);
                        address_tv.setText(s);
                    }
                } else {
                    showAllViews();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks for a time sync each time the screen comes back to the foreground, as long as a
        // watch is selected.
        if (selectedTerminal != null) {
            MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), selectedTerminal.terminalid);
        }
    }

    /**
     * Deletion needs READ_CONTACTS; the delegate gets the name as currently displayed and the imei
     * from the cached config.
     */
    @LongClick(R.id.terminal_name_tv)
    public void deleteTerminal() {
        if (null == selectedTerminal) {
            return;
        }
        if (PermissionUtils.CheckPermission(this, Manifest.permission.READ_CONTACTS, DELETE_TERMINAL)) {
            viewDelagate.doDelete(selectedTerminal, terminal_name_tv.getText().toString(), mCurrentTermianal.getConfig().imei);
        }

    }

    /**
     * Opening the info screen needs the CAMERA permission; with no watches the tap goes to
     * add-watch instead.
     */
    @Click(R.id.terminal_name_tv)
    public void startTerminalInfoActivity() {

        if (mTerminals != null && !mTerminals.isEmpty()) {
            if (PermissionUtils.CheckPermission(this, Manifest.permission.CAMERA, TERMINAL_INFO)) {
                startActivityWithTerminal(TerminalInfoActivity_.class, selectedTerminal);
            }
        } else {
            addTerminal();
        }

    }

    /**
     * Settings open with or without a selected watch; with one, the watch is passed along.
     */
    @Click(R.id.app_setting_btn)
    void startAppSettingActivity() {
        if (null != selectedTerminal) {
            startActivityWithTerminal(AppSettingActivity_.class, selectedTerminal);
        } else {
            startActivity(AppSettingActivity_.class);
        }
    }

    @Click(R.id.pedometer_ll)
    void startPedometerActivity() {
        if (mTerminals != null && !mTerminals.isEmpty()) {
            startActivityWithTerminal(RPedometerActivity_.class, selectedTerminal);
        } else {
            addTerminal();
        }
    }

    /**
     * Both dial buttons use the stored info of the user–terminal pair currently selected.
     */
    @Click({R.id.old_child_dial_btn, R.id.dial_btn})
    void dial() {
        if (mTerminals != null && !mTerminals.isEmpty()) {
            QueryUserTerminalInfoResult.Data info = mCurrentUserTerminalDefault.getInfo();
            dial(info);
        } else {
            addTerminal();
        }
    }

    /**
     * Chat opens only after record-audio, read-storage and write-storage checks all pass; the list
     * check comes last, so the permissions are asked for even before any watch exists.
     */
    @Click({R.id.chat_tv, R.id.chat_btn})
    public void startChatActivity() {
        if (PermissionUtils.CheckPermission(this, Manifest.permission.RECORD_AUDIO, CHAT)) {
            if (PermissionUtils.CheckPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE)) {
                if (PermissionUtils.CheckPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE)) {
                    if (mTerminals != null && !mTerminals.isEmpty()) {
                        startActivityWithTerminal(ChatActivity.class, selectedTerminal);
                    } else {
                        addTerminal();
                    }
                }
            }
        }
    }

    @Click({R.id.control_tv, R.id.control_btn})
    public void startTerminalSettingActivity() {
        if (mTerminals != null && !mTerminals.isEmpty()) {
            if (PermissionUtils.CheckPermission(this, Manifest.permission.READ_CONTACTS, TERMINAL_MANAGE)) {
                startActivityWithTerminal(TerminalSettingActivity_.class, selectedTerminal);
            }
        } else {
            addTerminal();
        }


    }

    @Click({R.id.family_number_setting_btn, R.id.family_tv})
    public void startFamily() {
        if (mTerminals != null && !mTerminals.isEmpty()) {
            if (PermissionUtils.CheckPermission(this, Manifest.permission.READ_CONTACTS, TERMINAL_MANAGE)) {
                startActivityWithTerminal(FamilyActivity.class, selectedTerminal);
            }
        } else {
            addTerminal();
        }
    }

    /**
     * Adding a watch requires the CAMERA permission; if CheckPermission returns false, nothing
     * starts.
     */
    @Click(R.id.add_watch_btn)
    public void addTerminal() {
        if (!PermissionUtils.CheckPermission(this, Manifest.permission.CAMERA, ADD_TERMINAL)) {
            return;
        }
        appDefault.getProducts();
        startActivity(AddWatchCidActivity_.class);
    }

    @Click(R.id.heart_rate)
    void showHeartRate() {
        if (mTerminals != null && !mTerminals.isEmpty()) {
            startActivityWithTerminal(HeartRateActivity_.class, selectedTerminal);
        } else {
            addTerminal();
        }

    }

    /**
     * An empty or missing mobile number does nothing. With monitor 1 the call goes through a
     * dialog (after fetching video info when video calling is enabled); otherwise the dialer opens
     * directly.
     */
    private void dial(final QueryUserTerminalInfoResult.Data info) {
        if (info == null || info.mobile == null || "".equals(info.mobile)) {
            return;
        }

        if (mCurrentTermianal.getConfig().monitor == 1) {
            if (MyConstants.VideoCallEnabled) {
                getVideoCallInfo(info);
            } else {
                showDialPhoneDialog(info);
            }
        } else {
            dialPhone(info.areacode, info.mobile);
        }
    }

    DialPhoneDialog dialPhoneDialog;
    private CompositeSubscription compositeSubscription;

    /**
     * dial true opens the dialer and closes the dialog; dial false starts a monitor request and
     * leaves the dialog open until handleMessage closes it; videoCall closes the dialog first.
     */
    private void showDialPhoneDialog(final QueryUserTerminalInfoResult.Data info) {
        dialPhoneDialog = new DialPhoneDialog(this, info.mobile, new DialPhoneNumberCallBack() {
            @Override
            public void okNumber(String number, boolean dial) {
                if (dial) {
                    dialPhone(info.areacode, info.mobile);
                    if (dialPhoneDialog != null)
                        dialPhoneDialog.dismiss();
                } else {
                    startMonitor(info.areacode, info.mobile);
                }
            }

            @Override
            public void videoCall() {
                if (dialPhoneDialog != null)
                    dialPhoneDialog.dismiss();
                startVideoCall();
            }

            @Override
            public void cancle() {
                if (dialPhoneDialog != null)
                    dialPhoneDialog.dismiss();
            }
        }, videoStatus);
        dialPhoneDialog.show();
    }

    /**
     * Builds a tel: URI and opens the dialer with it; ACTION_DIAL only prefills the number. A
     * leading "00" is replaced by the area code: areacode "86" and "0044123" give "tel:+8644123".
     * Otherwise any non-empty area code is prefixed with "+" (both middle branches build the same
     * URI), and an empty one gives plain "tel:" + number.
     */
    private void dialPhone(String areacode, String number) {
        Uri uri;
        if (number.startsWith("00")) {
            String newNumber = areacode + number.substring(2, number.length());
            uri = Uri.parse("tel:+" + newNumber);
        } else {
            if (number.length() > 5 && areacode.length() > 0) {
                uri = Uri.parse("tel:+" + areacode + number);
            } else if (areacode.length() > 0) {
                uri = Uri.parse("tel:+" + areacode + number);
            } else {
                uri = Uri.parse("tel:" + number);

            }
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        // A device without a dialer throws here; the exception is printed and nothing else
        // happens.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Shows the waiting dialog and runs the monitor request off the main thread; the result comes
     * back through monitorHandler carrying a Phone built from this area code and number. Without
     * network only a toast is shown.
     */
    void startMonitor(String areacode, String mobile) {

        SetMonitorParams requestSetMonitor = new SetMonitorParams(appDefault.getUserkey(), appDefault.getUserid(), selectedTerminal.terminalid, appDefault.getUsername());
        if (NetUtil.checkNet(this)) {
            monitorDialog = new MonitorDialog(this);
            monitorDialog.show();
            NetUtil.execute(new SetMonitorRunnable(monitorHandler, requestSetMonitor, new Phone(areacode, mobile)));
        } else {
            PromptUtil.toast(this, R.string.app_no_connection);
        }
    }


    /**
     * msg.obj is the Phone given to SetMonitorRunnable; its phonename field fills the area-code
     * argument of dialPhone.
     */
    public void monitorOk(Message msg) {
        if (null != monitorDialog) {
            monitorDialog.dismiss();
            monitorDialog = null;
        }
        Phone phone = (Phone) msg.obj;
        dialPhone(phone.phonename, phone.phonenumber);
    }

    /**
     * Leaves the error text visible and posts message 100 after 2000 ms, which routes to
     * monitorErrorCode and closes the dialog.
     */
    public void monitorPowerOff() {
        if (null != monitorDialog) {
            monitorDialog.setErrorMsg(R.string.cannot_monitor_by_power_off);
            monitorHandler.sendEmptyMessageDelayed(100, 2000);
        }
    }

    public void monitorError() {
        if (null != monitorDialog) {
            monitorDialog.setErrorMsg(R.string.monitor_failure);
            monitorHandler.sendEmptyMessageDelayed(100, 2000);

        }

    }

    public void monitorErrorCode() {
        if (null != monitorDialog) {
            monitorDialog.dismiss();
            monitorDialog = null;
        }
    }


    /**
     * Whichever monitor code arrives, an open dial dialog is closed afterwards.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                monitorOk(msg);
                break;
            case 2:
                monitorError();
                break;
            case 3:
                monitorPowerOff();
                break;
            case 100:
                monitorErrorCode();
                break;
        }

        if (dialPhoneDialog != null && dialPhoneDialog.isShowing())
            dialPhoneDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils receives the request code so it can match the result to the action that
        // asked for the permission.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void checkPermission() {
        // Before Android 6.0 permissions are granted at install time, so nothing is requested. The
        // location request result is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        RxPermissions.getInstance(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {

                    }
                });
    }

    /**
     * Shows progress and reloads the account's data in InitContextIntentService; the receiver
     * wraps this activity, and the reply ends up in onReceiveResult.
     */
    private void refresh() {
        showProgress();
        Intent intent = new Intent(this, InitContextIntentService.class);
        intent.putExtra("RECEIVER", new MyResultReceiver(new Handler(), this));
        startService(intent);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        hideProgress();
        // Only 200 counts as success and rebinds everything; any other code just shows the
        // no-connection toast.
        if (resultCode == 200) {
            bindData();
        } else {
            PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
        }
    }

    TerminallistResult.Terminal selectedTerminal;
    DeleteTerminalDelegate viewDelagate;

    /**
     * One delegate per terminal id, created on the first apply message ("14") and reused
     * afterwards; "15" clears it and onDestroy detaches every one.
     */
    SimpleArrayMap<String, AuthPhoneDelegate> authPhoneDelegates;

    /**
     * Dispatches app-wide string codes on the main thread: "1" refreshes from the server, "2"
     * signs out, "3"/"4" rebuild the headers, "5"/"6" recount unread messages, "7"/"8"/"9" handle
     * owner and membership changes, "12"/"13"/"14"/"15" handle follow applications, "16"/"11"
     * reload watchers, "17" restarts location, "19" reapplies the current watch, and "21" rebinds.
     * Unknown codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringMessage messageEvent) {
        String msg = messageEvent.msg;
        switch (msg) {
            case "1":
                //更新手表信息
                refresh();
                break;
            case "2":
                // Signing out clears the stored id and key before LoginActivity opens and this
                // screen finishes.
                appDefault.setUserid(null);
                appDefault.setUserkey(null);
                startActivity(LoginActivity.class);
                finish();
                break;
            case "3":
                initTerminalHeaders();
                break;
            case "4":
                initTerminalHeaders();
                break;
            case "6":
                if (mTerminals != null) {
                    for (TerminallistResult.Terminal terminal : mTerminals) {
                        DBUtils.queryMsgCount(this, terminal);
                    }

                    setupRedPoint();
                }
                break;
            case "5":
                if (mTerminals != null) {
                    for (TerminallistResult.Terminal terminal : mTerminals) {
                        DBUtils.queryMsgCount(this, terminal);
                    }
                    setupRedPoint();
                }
                break;
            case "14":
                //管理员收到申请
                TerminallistResult.Terminal myWatch_APPLY_MESSAGE = isMyWatch(messageEvent.terminalid);
                if (myWatch_APPLY_MESSAGE != null) {
                    // The applicant's name comes from this user–terminal's stored info and is
                    // passed to the delegate with the current user id.
                    UserTerminalDefault userTerminalDefault = new UserTerminalDefault(myWatch_APPLY_MESSAGE.userterminalid);
                    String userName = userTerminalDefault.getInfo().name;

                    if (authPhoneDelegates == null)
                        authPhoneDelegates = new SimpleArrayMap<>();

                    AuthPhoneDelegate authPhoneDelegate = authPhoneDelegates.get(messageEvent.terminalid);
                    if (authPhoneDelegate == null) {
                        authPhoneDelegate = new AuthPhoneDelegateImpl(messageEvent.terminalid);
                        authPhoneDelegate.attach(this);
                        authPhoneDelegates.put(messageEvent.terminalid, authPhoneDelegate);
                    }

                    authPhoneDelegate.onApplyMessage(appDefault.getUserid(), userName);
                }
                break;
            case "12":
                showApplyResultDialog(messageEvent.terminalid, true);
                break;
            case "13":
                showApplyResultDialog(messageEvent.terminalid, false);
                break;
            case "8":
                TerminallistResult.Terminal myWatch_KICKUSER_MESSAGE = isMyWatch(messageEvent.terminalid);
                if (myWatch_KICKUSER_MESSAGE != null) {
                    UserTerminalDefault userTerminalDefault = new UserTerminalDefault(myWatch_KICKUSER_MESSAGE.userterminalid);
                    String name = userTerminalDefault.getInfo().name;
                    ContentResolver contentResolver = getContentResolver();
                    String userid = appDefault.getUserid();
                    // Kick records are read from the local database for this user and terminal;
                    // only the first one is shown.
                    List<UserReadResult.KickUser> kickUsers = DBUtils.getKickUserData(contentResolver, userid, myWatch_KICKUSER_MESSAGE.terminalid);
                    showKickUserDialog(kickUsers, name);
                }
                break;
            case "9":
                TerminallistResult.Terminal myWatch_DELETEUSER_MESSAGE = isMyWatch(messageEvent.terminalid);
                if (myWatch_DELETEUSER_MESSAGE != null) {
                    // Only the in-memory flag changes; nothing is written back to storage.
                    myWatch_DELETEUSER_MESSAGE.isowner = 0;
                }

                break;
            case "7":
                //管理员角色变动
                TerminallistResult.Terminal myWatch_OWNERCHANGE_MESSAGE = isMyWatch(messageEvent.terminalid);
                if (myWatch_OWNERCHANGE_MESSAGE != null) {
                    // Acts only when the database holds at least one owner-change record for this
                    // terminal; it then marks this user as owner and reloads the watchers.
                    int msgCount = DBUtils.getMsgCount(this, appDefault.getUserid(), myWatch_OWNERCHANGE_MESSAGE.terminalid, MyContentProvider.OWNERCHANGE_URI);
                    if (msgCount > 0) {
                        UserTerminalDefault userTerminalDefault = new UserTerminalDefault(myWatch_OWNERCHANGE_MESSAGE.userterminalid);
                        String newName = userTerminalDefault.getInfo().name;
                        showChangeOwnerDialog(newName);
                        myWatch_OWNERCHANGE_MESSAGE.isowner = 1;
                        viewDelagate.getWatchers(myWatch_OWNERCHANGE_MESSAGE.terminalid);
                    }
                }

                break;
            case "16":
                viewDelagate.getWatchers(messageEvent.terminalid);
                break;
            case "11":
                viewDelagate.getAllWatchers();
                break;
            case "15":
                if (authPhoneDelegates != null) {
                    AuthPhoneDelegate authPhoneDelegate = authPhoneDelegates.get(messageEvent.terminalid);
                    if (authPhoneDelegate != null) {
                        authPhoneDelegate.clear();
                    }
                }
                break;
            case "17":
                // Restarts location only when the event concerns the terminal being shown.
                if (mCurrentTermianal != null && mCurrentTermianal.getTerminalid().equals(messageEvent.terminalid)) {
                    locationFencingModel.reStart();
                }
                break;
            case "19":
                changeTerminal(selectedPosition);
                break;
            case "21":
                bindData();
                break;
        }
    }

    // ------------------------- VideoCall -----------------------------
    @Subscribe
    @SuppressLint("RestrictedApi")
    public void onEvent(JCEvent event) {
        if (event.getEventType() == JCEvent.EventType.LOGOUT) {
            Logger.i("JCEvent.EventType.LOGOUT");

        } else if (event.getEventType() == JCEvent.EventType.LOGIN) {
            Logger.i("JCEvent.EventType.LOGIN");
        } else if (event.getEventType() == JCEvent.EventType.CLIENT_STATE_CHANGE) {

        } else if (event.getEventType() == JCEvent.EventType.CALL_ADD) {
            MyLogger.jLog().i("CALL_ADD");
            startActivity(new Intent(SBMainActivity.this, CallActivity.class));
            mFloatingActionButton.setVisibility(isMediaRunning() ? View.VISIBLE : View.INVISIBLE);
        } else if (event.getEventType() == JCEvent.EventType.CALL_REMOVE) {
            mFloatingActionButton.setVisibility(isMediaRunning() ? View.VISIBLE : View.INVISIBLE);
        } else if (event.getEventType() == JCEvent.EventType.CONFERENCE_JOIN) {
            mFloatingActionButton.setVisibility(isMediaRunning() ? View.VISIBLE : View.INVISIBLE);
        } else if (event.getEventType() == JCEvent.EventType.CONFERENCE_LEAVE) {
            mFloatingActionButton.setVisibility(isMediaRunning() ? View.VISIBLE : View.INVISIBLE);
        } else if (event.getEventType() == JCEvent.EventType.Exit) {
            MyLogger.jLog().i("finish");
            finish();
        }
    }

    /**
     * Media counts as running when the call layer is not idle or the media channel state is
     * anything but 0.
     */
    private boolean isMediaRunning() {
        return !JCCallUtils.isIdle() || JCManager.getInstance().mediaChannel.getState() != 0;
    }

    /**
     * Linear search by terminal id; returns the matching terminal or null when the list is null or
     * has no match.
     */
    private TerminallistResult.Terminal isMyWatch(String terminalid) {
        TerminallistResult.Terminal myWatch = null;
        if (mTerminals != null) {
            for (TerminallistResult.Terminal terminal : mTerminals) {
                if (terminalid.equals(terminal.terminalid)) {
                    myWatch = terminal;
                    break;
                }
            }
        }
        return myWatch;
    }

    /**
     * An empty list shows nothing. The first record's time goes in the slot where the other
     * dialogs pass their title; the dialog cannot be cancelled, and confirming refreshes from the
     * server.
     */
    private void showKickUserDialog(List<UserReadResult.KickUser> kickUsers, String name) {
        if (kickUsers.isEmpty()) return;
        final UserReadResult.KickUser kickUser = kickUsers.get(0);
        String tip2 = name + " " + getString(R.string.kick_from_memberlist);
        MyPromptDialog dialog = new MyPromptDialog(this, kickUser.time, tip2, new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                SBMainActivity.this.refresh();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A non-cancelable notice with fixed texts; both buttons just close it.
     */
    private void showChangeOwnerDialog(String newName) {
        MyPromptDialog dialog = new MyPromptDialog(this, getString(R.string.main_Transfer), getString(R.string.main_Transfer_info), new CommitDialogCallBack() {
            @Override
            public void onCommit() {

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the approve or reject result for a follow application. For pet devices, Simplified and
     * Traditional Chinese use built-in texts; every other case uses the allow/refuse string
     * resources. Then this imei's unread AUTHPASS rows for the current user are marked read, and
     * the badges are recounted.
     */
    private void showApplyResultDialog(String imei, final boolean isAuthPass) {
        String result = "";
        boolean PET_CID = AppDefault.isPetCid(imei);
        if (PET_CID) {
            if (LanguageUtil.isSimpleChineseLanuage()) {
                result = isAuthPass ? "管理员已同意您关注设备" : "管理员已拒绝您关注设备";
            } else if (LanguageUtil.isTraditionalChineseLanuage()) {
                result = isAuthPass ? "管理員已經同意您關注設備" : "管理員已經拒絕您關注設備";
            } else {
                result = isAuthPass ? getString(R.string.allow_add_watch) : getString(R.string.refused_add_watch);
            }
        } else {
            if (LanguageUtil.isSimpleChineseLanuage()) {
                result = isAuthPass ? getString(R.string.allow_add_watch) : getString(R.string.refused_add_watch);
            } else if (LanguageUtil.isTraditionalChineseLanuage()) {
                result = isAuthPass ? getString(R.string.allow_add_watch) : getString(R.string.refused_add_watch);
            } else {
                result = isAuthPass ? getString(R.string.allow_add_watch) : getString(R.string.refused_add_watch);
            }
        }
        String tip = result + " " + imei;
        MyPromptDialog dialog = new MyPromptDialog(this, getString(R.string.apply_result), tip, new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                // Only an approval refreshes, since only then does the watch list change.
                if (isAuthPass) {
                    SBMainActivity.this.refresh();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setCancelable(false);
        dialog.show();

        ContentValues values = new ContentValues();
        values.put("isread", 1);
        ContentResolver contentResolver = getContentResolver();
        String where = "imei = ? and userid = ? and isread = 0";
        String[] selectionArgs = new String[]{imei, appDefault.getUserid()};
        contentResolver.update(MyContentProvider.AUTHPASS_URI, values, where, selectionArgs);

        // ---------未读信息---------
        if (mTerminals != null) {
            for (TerminallistResult.Terminal terminal : mTerminals) {
                DBUtils.queryMsgCount(this, terminal);
            }
            setupRedPoint();
        }

    }

    /**
     * Badge = chat count + message count: e.g. 60 + 45 = 105 shows "99+", 12 shows "12", and 0
     * hides the badge while it keeps its space (INVISIBLE).
     */
    private void setupRedPoint() {
        // no watch selected (e.g. empty watch list)
        if (selectedTerminal == null) {
            return;
        }
        int chatCount = selectedTerminal.chatCount;
        int msgCount = selectedTerminal.msgCount;
        int total = chatCount + msgCount;

        // ---------聊天红点---------
        if (total > 0) {
            chat_red_point.setText(total > 99 ? "99+" : String.valueOf(total));
            chat_red_point.setVisibility(View.VISIBLE);
        } else {
            chat_red_point.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * EventBus is unregistered first so that no event reaches the views during teardown. The
     * caches, presenter, geocode subscriptions, heart service, apply delegates and both location
     * subscriptions are released after that.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        CacheEntry.clear();

        pedometerPresenter.detachView();

        compositeSubscription.unsubscribe();
        stopService(new Intent(SBMainActivity.this, HeartService.class));

        if (authPhoneDelegates != null) {
            int size = authPhoneDelegates.size();
            for (int i = 0; i < size; i++) {
                AuthPhoneDelegate authPhoneDelegate = authPhoneDelegates.valueAt(i);
                authPhoneDelegate.detach();
            }
        }

        if (null != locationFencingsubscription && !locationFencingsubscription.isUnsubscribed()) {
            locationFencingsubscription.unsubscribe();
        }

        if (null != locationAddressSubscription && !locationAddressSubscription.isUnsubscribed()) {
            locationAddressSubscription.unsubscribe();
        }

        super.onDestroy();
    }

    /**
     * Depends on setupViews having created these objects during onCreate. The pedometer restarts
     * only if onStop halted it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        silentDelegate.onStart();
        locationFencingModel.start();

        if (!pedometerPresenter.isRunning()) {
            pedometerPresenter.startPedo(mTerminals);
        }
    }

    /**
     * Stops every polling model. For a watch not in auto location mode, the config is fetched
     * again so the next changeTerminal uses current values.
     */
    @Override
    protected void onStop() {
        pedometerPresenter.onStop();
        viewDelagate.onStop();
        silentDelegate.onStop();
        locationFencingModel.stop();

        networkModel.onStop();

        if (mCurrentTermianal != null && !TerminalConfig.isAudoLocationMode(mCurrentTermianal.getConfig().workmode)) {
            syncConfig(mCurrentTermianal);
        }
        super.onStop();
    }

    /**
     * On code 0 the stored config is replaced with the server's; non-zero codes and network errors
     * leave the cache as it was.
     */
    private void syncConfig(final TerminalDefault terminalDefault) {
        TerminalConfigParams request = new TerminalConfigParams(appDefault.getUserkey(), terminalDefault.getTerminalid());
        networkModel.loadDataFromServer(new SocketRequest<>(request, new NetworkListener<TerminalConfigResult>() {
            @Override
            public void onSuccess(TerminalConfigResult response) {
                if (response.code == 0) {
                    terminalDefault.setConfig(response.result);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }));
    }

    @Override
    @UiThread
    public void updateStepCount(int stepCount, String terminalId) {
        if (selectedTerminal != null && selectedTerminal.terminalid.equals(terminalId))
            pedometer_tv.setText(String.valueOf(stepCount));
    }

    private long exitTime = 0;

    /**
     * Back must be pressed twice within 2000 ms to exit: a press at 10000 ms shows the toast, one
     * at 11500 (1500 ms later) finishes, and one at 12500 (2500 ms later) would toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = SystemClock.elapsedRealtime();
            if ((currentTime - exitTime) > 2000) {
                PromptUtil.toast(getApplicationContext(), R.string.press_to_exit);
                exitTime = currentTime;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Detaches every presenter in the array; a null array is ignored.
     */
    private void release(Presenter[] presenters) {
        if (presenters == null) return;
        for (Presenter presenter : presenters) {
            presenter.detachView();
        }
    }

    /**
     * One header icon per watch, in mTerminals order. The icon comes from ImageUtils using the
     * terminal ids, gender and pet type, and the label is the stored name; each watch's info must
     * already be stored.
     */
    private List<TerminalIcon> getImages() {
        List<TerminalIcon> dataList = new ArrayList<>();
        for (int i = 0; i < mUserTerminalDefaults.length; i++) {
            QueryUserTerminalInfoResult.Data info = mUserTerminalDefaults[i].getInfo();
            String header = ImageUtils.getHeader(this, mTerminalDefaults[i].getTerminalid(), mUserTerminalDefaults[i].getUserterminalid(), info.gender, info.pettype);
            dataList.add(new TerminalIcon(header, info.name));
        }
        return dataList;
    }

    PedometerPresenter pedometerPresenter;

    /**
     * Tilt and rotate are disabled; tapping the map or a marker opens the full map for the
     * selected watch, or add-watch when none is selected.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (selectedTerminal != null)
                    startActivityWithTerminal(GMapActivity_.class, selectedTerminal);
                else
                    addTerminal();
            }
        });

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (selectedTerminal != null)
                    startActivityWithTerminal(GMapActivity_.class, selectedTerminal);
                else
                    addTerminal();
                // Returning true consumes the marker tap, so the map's default camera move and
                // info window do not happen.
                return true;
            }
        });

    }

    @Click(R.id.go_map_btn)
    void goMap() {
        if (selectedTerminal != null)
            startActivityWithTerminal(GMapActivity_.class, selectedTerminal);
        else {
            addTerminal();
        }
    }


    // ---------地址-------------
    GMapGeocodeModel geocodeModel = new GMapGeocodeModel();
    /**
     * Incremented on each geocode request so that only the newest request may write the address.
     */
    int runningProcessId;

    /**
     * A zero latitude or longitude is treated as no fix and ignored. Otherwise the map recentres
     * at zoom 15, geocoding starts, and a single marker is drawn with its bottom-centre anchor on
     * the point.
     */
    private void showLocation(LatLng latLng) {
        if (googleMap == null) return;
        if (latLng.longitude == 0 || latLng.latitude == 0) return;
        googleMap.clear();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
        getAddress(latLng);
        googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 1f)
                .icon(BitmapHolder.getPetTrackPoint()));
    }

    public void getAddress(LatLng latLng) {
        // Example: requests 1 and 2 start in turn; if request 1 answers last, 1 != 2 and its stale
        // address is dropped.
        final int id = ++runningProcessId;
        Subscription subscription = geocodeModel.getAddress(latLng.latitude, latLng.longitude).subscribe(new Action1<String>() {
            @Override
            public void call(String addressString) {
                if (id == runningProcessId)
                    address_tv.setText(addressString);
            }
        });
        compositeSubscription.add(subscription);
    }

    /**
     * Does nothing with no watches. A positive level picks an icon directly (1→new_battery_0 …
     * 4→new_battery_3, 5 or more→new_battery_4); otherwise the percentage is banded: battery 60
     * with level 0 is ≥56 and shows new_battery_3, and battery 30 shows new_battery_0.
     */
    void updateCurrentInfo(String time, int battery, int level) {
        if (null == mTerminals || mTerminals.isEmpty()) {
            return;
        }
        watch_time_tv.setText(time);
        battery_tv.setText(battery + "%");
        battery_tv.setTag(battery + "%");

        battery_iv.setVisibility(View.VISIBLE);
        if (level > 0) {
            switch (level) {
                case 1:
                    battery_iv.setBackgroundResource(R.drawable.new_battery_0);
                    break;
                case 2:
                    battery_iv.setBackgroundResource(R.drawable.new_battery_1);
                    break;
                case 3:
                    battery_iv.setBackgroundResource(R.drawable.new_battery_2);
                    break;
                case 4:
                    battery_iv.setBackgroundResource(R.drawable.new_battery_3);
                    break;
                default:
                    battery_iv.setBackgroundResource(R.drawable.new_battery_4);
                    break;
            }
        } else {
            if (battery >= 79) {
                battery_iv.setBackgroundResource(R.drawable.new_battery_4);
            } else if (battery >= 56) {
                battery_iv.setBackgroundResource(R.drawable.new_battery_3);
            } else if (battery >= 42) {
                battery_iv.setBackgroundResource(R.drawable.new_battery_2);
            } else if (battery >= 35) {
                battery_iv.setBackgroundResource(R.drawable.new_battery_1);
            } else {
                battery_iv.setBackgroundResource(R.drawable.new_battery_0);
            }
        }
    }

    /**
     * Hides the location rows and shows one notice: type 1 shows the power-off panel, any other
     * value shows the manual-mode text.
     */
    void hideAllViews(int type) {
        watch_time_tv.setVisibility(View.GONE);
        address_tv.setVisibility(View.GONE);
        battery_iv.setVisibility(View.GONE);
        battery_tv.setVisibility(View.GONE);
        loc_mode_tv.setVisibility(View.GONE);
        if (1 == type) {
            power_off_ll.setVisibility(View.VISIBLE);
            manual_tv.setVisibility(View.GONE);
        } else {
            power_off_ll.setVisibility(View.GONE);
            manual_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the live info and blanks the name; it leaves the power-off and manual notices as they
     * are.
     */
    void hideViews() {
        watch_time_tv.setVisibility(View.GONE);
        address_tv.setVisibility(View.GONE);
        battery_iv.setVisibility(View.GONE);
        battery_tv.setVisibility(View.GONE);
        loc_mode_tv.setVisibility(View.GONE);
        terminal_name_tv.setText("");
    }

    void clearWatchInforData() {
        watch_time_tv.setText("");
        address_tv.setText("");
        battery_tv.setText("");
        battery_iv.setVisibility(View.GONE);
    }

    /**
     * With no watches it does nothing; otherwise it shows the info rows and hides both notices.
     */
    void showAllViews() {
        if (null == mTerminals || mTerminals.isEmpty()) {
            return;
        }
        watch_time_tv.setVisibility(View.VISIBLE);
        address_tv.setVisibility(View.VISIBLE);
        battery_iv.setVisibility(View.VISIBLE);
        battery_tv.setVisibility(View.VISIBLE);
        loc_mode_tv.setVisibility(View.VISIBLE);
        power_off_ll.setVisibility(View.GONE);
        manual_tv.setVisibility(View.GONE);
    }

    ProgressDialog dialog;

    /**
     * Creates the progress dialog that callUpWatch shows, so it must run before any video call.
     */
    public void loginJustTalkCloud() {
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.video_calling));
        dialog.setCanceledOnTouchOutside(false);

        justalkLogin();
    }

    private void justalkLogin() {
        String videouserid = appDefault.getVideouserid();
        // Login is attempted only when a video user id is stored.
        if (videouserid != null) {
            Logger.i("Justalk 开始登录 videouserid =  " + videouserid);
            JCManager.getInstance().loginIfLastLogined(videouserid, "123456");
        }
    }

    /**
     * Needs network and a client state of exactly 2. Any other state shows two toasts and logs out
     * and in again, and the user must retry. Camera and microphone permission are then checked
     * with request code 0x0a before the watch is called.
     */
    public void startVideoCall() {
        if (!NetUtil.checkNet(this)) {
            Toast.makeText(this, getString(R.string.app_no_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        int ret = MtcCli.Mtc_CliGetState();
        if (ret != 2) {
            Toast.makeText(this, getString(R.string.video_disconnect), Toast.LENGTH_SHORT).show();
            Toast.makeText(this, getString(R.string.video_connect_again), Toast.LENGTH_LONG).show();
            JCManager.getInstance().logout();
            justalkLogin();
            return;
        }

        boolean hasPer = PermissionUtils.checkPermissionAlwaysRequest(this, new String[]{Manifest.permission.CAMERA
                , Manifest.permission.RECORD_AUDIO}, 0x0a);
        if (!hasPer) return;
        callUpWatch();
    }

    /**
     * Asks the server to wake the watch. A result with iflogin 1 places the video call to
     * videoterminalid using the static display name; state 2 reports the watch as powered off;
     * completion and errors both close the dialog and show the timeout toast.
     */
    private void callUpWatch() {
        dialog.show();
        AppDefault app = new AppDefault();
        String userkey = app.getUserkey();
        String userid = app.getUserid();
        String terminalid = selectedTerminal.terminalid;
        CallUpWatchClient client = new CallUpWatchClient(userkey, userid, terminalid);
        Observable<HeartRateActiveResult2.Result> callUpObservable = client.callUp();
        callUpObservable.subscribe(new Subscriber<HeartRateActiveResult2.Result>() {
            @Override
            public void onCompleted() {
                dialog.dismiss();
                Toast.makeText(SBMainActivity.this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                Toast.makeText(SBMainActivity.this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(HeartRateActiveResult2.Result result) {
                dialog.dismiss();
                if (result.iflogin == 1) {

                    JCManager.getInstance().client.setDisplayName(displayName);  //被呼叫端设置用户昵称，注意排除中文
                    boolean ret = JCManager.getInstance().call.call(videoterminalid, true, "AndroidAPP");
                    if (ret)
                        MyLogger.jLog().i("拨打成功");
                    else
                        MyLogger.jLog().i("拨打失败");

                } else if (result.state == 2) {
                    Toast.makeText(SBMainActivity.this, getString(R.string.watch_power_off), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 获取视频通话相关信息
     */
    private void getVideoCallInfo(final QueryUserTerminalInfoResult.Data info) {
        // Fetches the video purchase status before showing the dial dialog. ifbuy "1" sets
        // videoStatus to 2, anything else to 0; a non-zero response code shows its description and
        // code instead of the dialog.
        showProgress();
        AppDefault app = new AppDefault();
        String userkey = app.getUserkey();
        String userid = app.getUserid();
        String terminalid = selectedTerminal.terminalid;
        VideoCallInfoParams infoParams = new VideoCallInfoParams(userkey, userid, terminalid);
        networkModel.loadDataFromServer(new SocketRequest<>(infoParams, new NetworkListener<VideoCallInfoResult>() {
            @Override
            public void onError(VolleyError volleyError) {
                hideProgress();
                Toast.makeText(SBMainActivity.this, "onErrow", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(VideoCallInfoResult videoCallInfoResult) {
                hideProgress();
                if (videoCallInfoResult.code == 0) {
                    if (videoCallInfoResult.result.ifbuy.equals("1")) { //可以视频通话
                        videoStatus = 2;
                    } else {
                        videoStatus = 0;
                    }
                    showDialPhoneDialog(info);
                } else {
                    Toast.makeText(SBMainActivity.this, videoCallInfoResult.desc + " " + videoCallInfoResult.code, Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

}
