/*
 * Main screen for a user's tracked devices (terminals): it shows the selected device's latest
 * position on a Google map, its step count, unread-message badge and location mode, and sends
 * button taps to detail screens. setupViews wires up the map, push, the heartbeat service, the
 * presenters and an address stream, then calls bindData. bindData loads the terminal list from
 * stored defaults and either starts the add flow or builds the header list and selects a terminal
 * through changeTerminal. That selection state is read by the click handlers and by the location
 * and pedometer callbacks, which ignore updates for other terminals. EventBus string codes trigger
 * refreshes and dialogs, and the listen-in (monitor) flow reports back through monitorHandler into
 * handleMessage.
 */
package com.selravan.kids.activities;

import android.Manifest;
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
import android.support.v4.util.SimpleArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.base.MyResultReceiver;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.bean.TerminalIcon;
import com.selravan.kids.component.DBUtils;
import com.selravan.kids.component.HeartService;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.component.MyContentProvider;
import com.selravan.kids.config.ImageUriFactory;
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
import com.selravan.kids.mvp.reai.LocationFencingModel;
import com.selravan.kids.mvp.reai.TerminalHeaderAdapter;
import com.selravan.kids.mvp.reai.TerminalListView;
import com.selravan.kids.mvp.silent.DefaultSilentDelegate;
import com.selravan.kids.mvp.silent.SilentDelegate;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SetMonitorRunnable;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.SetMonitorParams;
import com.selravan.kids.network.socket.request.TerminalConfigParams;
import com.selravan.kids.network.socket.request.UpdateUserTerminalInfoParams;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.Phone;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.network.socket.response.UserReadResult;
import com.selravan.kids.view.CurrentInfoView;
import com.selravan.kids.view.FreshView;
import com.selravan.kids.view.ImageUtils;
import com.selravan.kids.view.RecyclerItemClickListener;
import com.selravan.kids.view.SimpleDraweeView;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.igexin.sdk.PushManager;
import com.tbruyelle.rxpermissions.RxPermissions;

import common.utils.LanguageUtil;
import common.utils.NetUtil;
import common.utils.PermissionUtils;
import common.utils.PromptUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

@EActivity(R.layout.activity_main)
public class RMainActivity extends BaseActivity implements OnMapReadyCallback, IPedometerView {
    /**
     * Counter for geocode requests. getAddress increments it, and a reply is applied only if no
     * newer request has started since.
     */
    int runningProcessId;
    @ViewById(R.id.old_child_mode_ll)
    View old_child_mode_ll;
    @ViewById(R.id.pet_dial_btn)
    View pet_dial_btn;
    @ViewById(R.id.pedometer_tv)
    TextView pedometer_tv;
    @ViewById(R.id.pedometer_ll)
    View pedometer_ll;
    @ViewById(R.id.root)
    View rootView;
    @ViewById(R.id.chat_btn)
    View chat_btn;

    @ViewById(R.id.all_terminals_btn)
    View all_terminals_btn;

    @ViewById(R.id.header_iv)
    SimpleDraweeView header_iv;

    @ViewById(R.id.control_btn)
    View control_btn;
    @ViewById(R.id.dial_btn)
    View dial_btn;

    @ViewById(R.id.app_setting_btn)
    View app_setting_btn;

    @ViewById(R.id.pet_mode_ll)
    View pet_mode_ll;


    @ViewById(R.id.control_tv)
    TextView control_tv;

    @ViewById(R.id.dial_tv)
    TextView dial_tv;

    @ViewById(R.id.chat_tv)
    TextView chat_tv;

    @ViewById(R.id.terminal_list)
    TerminalListView terminal_list;

    @ViewById(R.id.heart_rate_btn_iv)
    FreshView heart_rate_btn_iv;

    @ViewById(R.id.terminal_name_tv)
    TextView terminal_name_tv;

    @ViewById(R.id.main_circle_iv)
    ImageView main_circle_iv;

    AppDefault appDefault;

    UserDefault userDefault;

    LocationFencingModel locationFencingModel;

    @ViewById(R.id.current_info_view)
    CurrentInfoView current_info_view;

    @ViewById(R.id.main_bottom_iv)
    ImageView main_bottom_iv;
    /**
     * Request codes passed to PermissionUtils.CheckPermission, which tell apart the actions that
     * asked for a permission. Storage read and storage write share STORAGE, and the control and
     * family buttons share TERMINAL_MANAGE.
     */
    private final static int ADD_TERMINAL = 0;
    private final static int DELETE_TERMINAL = 1;
    private final static int CHAT = 2;
    private final static int STORAGE = 3;
    private final static int READ_CONTACTS = 4;
    private final static int TERMINAL_INFO = 5;
    private final static int TERMINAL_MANAGE = 6;

    /**
     * Null whenever the list is empty. Click handlers, setupRedPoint and the stream callbacks all
     * check it before use.
     */
    TerminallistResult.Terminal selectedTerminal;

    /**
     * Index i here matches index i in mTerminalDefaults, mUserTerminalDefaults, imageList and the
     * header adapter, so these must be rebuilt together.
     */
    List<TerminallistResult.Terminal> mTerminals;

    DeleteTerminalDelegate viewDelagate;

    /**
     * One delegate per terminal id. The map is created lazily on event "14", and each delegate is
     * detached in onDestroy.
     */
    SimpleArrayMap<String, AuthPhoneDelegate> authPhoneDelegates;

    List<TerminalIcon> imageList;
    boolean show_all_terminal = false;

    TerminalHeaderAdapter adapter;
    TerminalDefault mCurrentTermianal;
    UserTerminalDefault mCurrentUserTerminalDefault;
    TerminalDefault[] mTerminalDefaults;
    UserTerminalDefault[] mUserTerminalDefaults;
    DialPhoneDialog dialPhoneDialog;
    private MonitorDialog monitorDialog;
    private NetworkModel networkModel;

    /**
     * Handler given to SetMonitorRunnable. handleMessage switches on the codes 1, 2, 3 and 100
     * that the monitor flow uses, and monitorPowerOff and monitorError post 100 on this same
     * handler.
     */
    MyHandler monitorHandler = new MyHandler(this);

    /**
     * Time of the last back press, from elapsedRealtime. It starts at 0, so a first press normally
     * only shows the exit prompt.
     */
    private long exitTime = 0;

    @AfterViews
    void setupViews() {
        // The map loads asynchronously, so googleMap stays null until onMapReady. Code that
        // touches the map checks for that.
        initMapFragment();
        // Creates an empty marker file in app storage once. A failure to create it is only logged.
        File pushFlag = new File(getApplicationContext().getFilesDir(), "PushFlag");
        if (!pushFlag.exists()) {
            try {
                pushFlag.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runtime location permissions are requested before push and service setup. The request
        // does not block, and its result is ignored.
        checkPermission();
        PushManager.getInstance().initialize(this.getApplicationContext(), null);
        Intent heartIntent = new Intent(this, HeartService.class);
        heartIntent.setAction("start");
        startService(heartIntent);
        networkModel = new NetworkModel();
        // The pedometer presenter must exist before bindData, because bindData calls startPedo on
        // it.
        pedometerPresenter = new PedometerPresenter(this);
        pedometerPresenter.attachView(this);
        viewDelagate = new DeleteTerminalDelegateImpl(this);
        silentDelegate = new DefaultSilentDelegate();
        locationFencingModel = new LocationFencingModel();
        // Address stream shared by all terminals. Updates for any terminal other than the selected
        // one are dropped.
        locationAddressSubscription = locationFencingModel.addressChange().subscribe(new Action1<LocationResult.Data>() {
            @Override
            public void call(LocationResult.Data data) {
                if (selectedTerminal != null && selectedTerminal.terminalid.equals(data.terminalid)) {

                    // Takes characters 8–11 of datetime as hour and minute digits. For example,
                    // "0935" becomes "09", then the hour label, then "35" and the minute label
                    // when the hour label is one character. datetime must be at least 12
                    // characters long.
                    String time = new StringBuilder(data.datetime.substring(8, 12))
                            .insert(2, getString(R.string.main_hour)).insert(5, getString(R.string.main_minute)).toString();
                    current_info_view.showTime_batteryinfo(time, data.battery, data.batteryBar);

                    // Coordinates arrive as integers scaled by a million, e.g. 31230416 becomes
                    // 31.230416. showLocation ignores a zero in either axis.
                    showLocation(new LatLng(data.googleLat / 1e6, data.googleLng / 1e6));
                }
            }
        });

        Typeface mtypeface = Typeface.createFromAsset(getAssets(), "fonts/123.ttf");
        pedometer_tv.setTypeface(mtypeface);

        // bindData runs before compositeSubscription is created on the line after the EventBus
        // registration.
        bindData();
        EventBus eb = EventBus.getDefault();
        // Guard against registering twice, which EventBus rejects.
        if (!eb.isRegistered(this)) eb.register(this);
        compositeSubscription = new CompositeSubscription();
    }

    /**
     * Builds AppDefault and UserDefault again on every call so that the latest stored user and
     * terminal list are read. It is called at startup, after a successful refresh, and on event
     * "21".
     */
    private void bindData() {
        appDefault = new AppDefault();

        userDefault = new UserDefault(appDefault.getUserid());

        mTerminals = userDefault.getTerminals();

        pedometerPresenter.startPedo(mTerminals);

        // No terminals: resets the selection, step count, badge, map and header. It then opens the
        // add flow, which needs the camera permission.
        if (mTerminals == null || mTerminals.isEmpty()) {
            selectedTerminal = null;
            pedometer_tv.setText("0");
            chat_red_point.setVisibility(View.INVISIBLE);
            if (mTerminals != null) mTerminals.clear();
            if (googleMap != null) {
                googleMap.clear();
                current_info_view.hideAllMessage();
            }

            addTerminal();

            //设置列表
            if (adapter != null) {
                pedometer_ll.setVisibility(View.INVISIBLE);
                terminal_name_tv.setText("");
                adapter.changeImages(null);
                adapter.notifyDataSetChanged();
            }

            //设置顶部头像
            header_iv.setImageURI(ImageUriFactory.getResUri(R.drawable.reai_terminal_icon));

            //定位
            if (locationFencingsubscription != null && !locationFencingsubscription.isUnsubscribed()) {
                locationFencingsubscription.unsubscribe();
            }
            if (locationAddressSubscription != null && locationAddressSubscription.isUnsubscribed()) {
                locationAddressSubscription.unsubscribe();
            }

        } else {
            // init must run before initTerminalHeaders, because getImages reads the arrays that
            // init fills.
            init();
            initTerminalHeaders();
            viewDelagate.setTerminals(mTerminals);

        }
    }

    /**
     * Builds the per-terminal default arrays in list order. DBUtils.queryMsgCount is called for
     * each terminal before setupRedPoint reads chatCount and msgCount.
     */
    private void init() {
        int len = mTerminals.size();
        mTerminalDefaults = new TerminalDefault[len];
        mUserTerminalDefaults = new UserTerminalDefault[len];
        for (int i = 0; i < len; i++) {
            TerminallistResult.Terminal temTerminal = mTerminals.get(i);
            mTerminalDefaults[i] = new TerminalDefault(temTerminal.terminalid);
            mUserTerminalDefaults[i] = new UserTerminalDefault(temTerminal.userterminalid);
            DBUtils.queryMsgCount(this, temTerminal);
        }

    }

    /**
     * The first call creates the adapter, sets its listeners and selects terminal 0. Later calls
     * reuse the adapter and keep the current selection if it is still in range. For example, with
     * three terminals and position 2 selected, deleting one leaves two: since 2 − 1 < 2, position
     * 0 is selected. Each branch also asks MapPresenter to sync time for the chosen terminal.
     */
    private void initTerminalHeaders() {
        imageList = getImages();
        if (adapter == null) {
            adapter = new TerminalHeaderAdapter(getLayoutInflater(), imageList);
            terminal_list.setItemCount(imageList.size());
            terminal_list.setAdapter(adapter);
            terminal_list.setTerminalListHideListener(new TerminalListView.TerminalListHideListener() {
                @Override
                public void hide() {
                    all_terminals_btn.setVisibility(View.VISIBLE);
                }
            });
            terminal_list.setOnItemClickListener(new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    terminal_list.hide();
                    // Taps at or after the selected index are shifted by one, as if the selected
                    // terminal is left out of the list. With selectedPosition 1, tap 0 opens
                    // terminal 0 and tap 1 opens terminal 2.
                    if (position >= selectedPosition) {
                        position += 1;
                    }
                    changeTerminal(position);

                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            });
            terminal_list.setOnAddTerminalListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    terminal_list.hide();
                    addTerminal();
                }
            });
            changeTerminal(0);
            MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), mTerminals.get(0).terminalid);
        } else {
            terminal_list.setItemCount(imageList.size());
            adapter.changeImages(imageList);
            if (imageList.size() - 1 < selectedPosition) {
                changeTerminal(0);
                MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), mTerminals.get(0).terminalid);
            } else {
                changeTerminal(selectedPosition);
                MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), mTerminals.get(selectedPosition).terminalid);
            }

        }
    }

    /**
     * Index into mTerminals and the parallel arrays. It defaults to 0 and is set only by
     * changeTerminal.
     */
    int selectedPosition;

    //---------------------切换------------------------------

    private void changeTerminal(int position) {
        // Out-of-range positions are ignored, which keeps the array lookups below in bounds. An
        // empty list ignores every position.
        if (position >= mTerminals.size() || position < 0) {
            return;
        }

        if (googleMap != null) googleMap.clear();
        current_info_view.hideAllMessage();

        adapter.setSelectedItem(position);
        selectedPosition = position;
        // Relies on init having sized the arrays to the current mTerminals.
        mCurrentTermianal = mTerminalDefaults[position];
        mCurrentUserTerminalDefault = mUserTerminalDefaults[position];
        selectedTerminal = mTerminals.get(position);

        // This config drives every visibility choice below. The location callback also captures
        // it, so a later config change reaches that callback only after the next changeTerminal.
        final TerminalConfigResult.Data config = mCurrentTermianal.getConfig();

        heart_rate_btn_iv.setVisibility(config.heart_rate == 1 ? View.VISIBLE : View.INVISIBLE);
        // The running mode is set from this terminal's imei. isPetMode then chooses between the
        // pet layout and the child layout.
        appDefault.setRunningMode(mCurrentTermianal.getConfig().imei);

        if (appDefault.isPetMode()) {
            pet_mode_ll.setVisibility(View.VISIBLE);
            old_child_mode_ll.setVisibility(View.GONE);
            // The pet dial button appears only when the config enables calling (make_call == 1).
            if (config.make_call == 1) pet_dial_btn.setVisibility(View.VISIBLE);
            else pet_dial_btn.setVisibility(View.GONE);
        } else {
            pet_mode_ll.setVisibility(View.GONE);
            old_child_mode_ll.setVisibility(View.VISIBLE);
        }

        String selectedName = imageList.get(position).terminalName;

        terminal_name_tv.setText(selectedName);
        header_iv.setImageURI(ImageUriFactory.getFileUri(imageList.get(position).imagePath));


        // The silent delegate follows the selected terminal id.
        silentDelegate.changeTerminal(selectedTerminal.terminalid);

        boolean isAutoMode = TerminalConfig.isAudoLocationMode(config.workmode);
        setupRedPoint();
        // 处理下一个定位
        if (locationFencingsubscription != null && !locationFencingsubscription.isUnsubscribed()) {
            locationFencingsubscription.unsubscribe();
        }
        //处理计步器
        if (config.pedometer == 1 && isAutoMode) {
            pedometer_ll.setVisibility(View.VISIBLE);
            //处理当前步数显示
            String stepsToday = mCurrentTermianal.getStepsToday();
            if (null != stepsToday) {
                pedometer_tv.setText(stepsToday);
            } else {
                pedometer_tv.setText("0");
            }
        } else pedometer_ll.setVisibility(View.INVISIBLE);

        // In manual mode the map is cleared and the info view shows the manual state straight
        // away, before any stream event.
        if (!isAutoMode) {
            if (googleMap != null) {
                googleMap.clear();
            }
            current_info_view.showManualMode();
        }

        // Handles mode strings for this terminal. The manual-mode string clears the map. The
        // powered-off string clears the map and hides steps. Any other non-null mode shows the
        // mode text in place of the address. A null mode shows the address. Every branch except
        // the null one requires a selected terminal.
        locationFencingsubscription = locationFencingModel.locationChange(mCurrentTermianal.getTerminalid()).subscribe(new Action1<String>() {
            @Override
            public void call(String mode) {

                if ("手动模式".equals(mode) && selectedTerminal != null) {
                    if (googleMap != null) googleMap.clear();
                    current_info_view.showManualMode();
                } else if (mode != null && selectedTerminal != null) {
                    if ("已关机".equals(mode)) {
                        if (googleMap != null) googleMap.clear();
                        current_info_view.showPowerOff();
                        pedometer_ll.setVisibility(View.INVISIBLE);
                    } else {
                        current_info_view.showAllinfo();
                        pedometer_ll.setVisibility(config.pedometer == 1 ? View.VISIBLE : View.INVISIBLE);
                        current_info_view.setAddressVisiblity(false);
                        current_info_view.reFreshModeOrAddress(mode);
                    }
                } else {
                    current_info_view.setAddressVisiblity(true);
                }

            }


        });
    }


    /**
     * Maps mode strings to background drawables. Six of the eight keys share the same drawable.
     */
    HashMap<String, Integer> locationModeMap = new HashMap<String, Integer>() {{
        put("在坐车", R.drawable.bg_reai_book1_non);
        put("在坐地铁", R.drawable.bg_reai_book1_non);
        put("在室内", R.drawable.bg_reai_book1_non);
        put("在走路", R.drawable.bg_reai_book1_non);
        put("学校", R.drawable.bg_reai_book1_school);
        put("家里", R.drawable.bg_reai_book1_home);
        put("静止", R.drawable.bg_reai_book1_non);
        put("已关机", R.drawable.bg_reai_book1_non);
    }};


    /**
     * Maps mode strings to display string resources. Its keys match those of locationModeMap.
     */
    HashMap<String, Integer> locationModeName = new HashMap<String, Integer>() {{
        put("在坐车", R.string.by_car);
        put("在坐地铁", R.string.metro);
        put("在室内", R.string.indoor);
        put("在走路", R.string.walk);
        put("学校", R.string.school);
        put("家里", R.string.home);
        put("静止", R.string.sstatic);
        put("已关机", R.string.main_power_off);
    }};


    @Override
    protected void onResume() {
        super.onResume();
        // Time is synced again each time the screen comes back, but only when a terminal is
        // selected.
        if (selectedTerminal != null)
            MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), selectedTerminal.terminalid);
    }

    // 长按删除
    @LongClick(R.id.header_iv)
    public void deleteTerminal() {
        // Deletion goes ahead only when CheckPermission returns true for contacts. The delegate
        // gets the displayed name and the config imei.
        if (selectedTerminal != null && PermissionUtils.CheckPermission(this, Manifest.permission.READ_CONTACTS, DELETE_TERMINAL)) {
            String name = terminal_name_tv.getText().toString();
            String imei = mCurrentTermianal.getConfig().imei;
            viewDelagate.doDelete(selectedTerminal, name, imei);
        }
    }


    @Click(R.id.header_iv)
    public void startTerminalInfoActivity() {
        if (mTerminals == null || mTerminals.isEmpty()) {
            addTerminal();
        } else {
            // Opening terminal info is gated on the camera permission, using request code
            // TERMINAL_INFO.
            if (PermissionUtils.CheckPermission(this, Manifest.permission.CAMERA, TERMINAL_INFO))
                startActivityWithTerminal(TerminalInfoActivity_.class, selectedTerminal);
        }
    }


    @Click(R.id.app_setting_btn)
    void startAppSettingActivity() {
        // Passes the selected terminal when there is one, and otherwise opens settings without it.
        if (selectedTerminal != null) startActivityWithTerminal(AppSettingActivity_.class, selectedTerminal);
        else startActivity(AppSettingActivity_.class);
    }


    @Click(R.id.pedometer_ll)
    void startPedometerActivity() {
        if (mTerminals == null || mTerminals.isEmpty()) {
            addTerminal();
        } else {
            startActivityWithTerminal(RPedometerActivity_.class, selectedTerminal);
        }
    }

    @Click({R.id.dial_btn, R.id.pet_dial_btn})
    void dial() {
        if (mTerminals == null || mTerminals.isEmpty()) {
            addTerminal();
        } else {
            // Uses the stored info of the selected user-terminal. dial(info) returns quietly when
            // that info has no mobile number.
            dial(mCurrentUserTerminalDefault.getInfo());
        }
    }

    @Click({R.id.chat_btn, R.id.pet_chat_btn})
    public void startChatActivity() {
        // The checks short-circuit: if audio is not granted, the storage checks are skipped.
        if (PermissionUtils.CheckPermission(this, Manifest.permission.RECORD_AUDIO, CHAT)
                && PermissionUtils.CheckPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE)
                && PermissionUtils.CheckPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE)) {
            if (mTerminals == null || mTerminals.isEmpty()) {
                addTerminal();
            } else {
                startActivityWithTerminal(ChatActivity.class, selectedTerminal);
            }
        }
    }


    @Click({R.id.control_btn, R.id.pet_control_btn})
    public void startTerminalSettingActivity() {
        if (mTerminals == null || mTerminals.isEmpty()) {
            addTerminal();
        } else {
            if (PermissionUtils.CheckPermission(this, Manifest.permission.READ_CONTACTS, TERMINAL_MANAGE))
                startActivityWithTerminal(TerminalSettingActivity_.class, selectedTerminal);
        }
    }


    @Click(R.id.all_terminals_btn)
    void showAllTerminals() {
        if (mTerminals == null || mTerminals.isEmpty()) {
            addTerminal();
        } else {
            // The button stays hidden while the list is open. The hide listener set in
            // initTerminalHeaders shows it again.
            all_terminals_btn.setVisibility(View.INVISIBLE);
            terminal_list.show(terminal_name_tv);
        }
    }

    /**
     * Bound to a raw resource id as well as the pet family button.
     */
    @Click({2131297146, R.id.pet_family_btn})
    public void startFamily() {
        if (mTerminals == null || mTerminals.isEmpty()) {
            addTerminal();
        } else {
            if (PermissionUtils.CheckPermission(this, Manifest.permission.READ_CONTACTS, TERMINAL_MANAGE))
                startActivityWithTerminal(FamilyActivity.class, selectedTerminal);
        }
    }

    //添加终端设备
    @Click(R.id.add_btn)
    public void addTerminal() {

        // Returns without opening the add screen when CheckPermission reports the camera
        // permission as not granted.
        if (!PermissionUtils.CheckPermission(this, Manifest.permission.CAMERA, ADD_TERMINAL)) return;
        appDefault.getProducts();
        startActivity(AddWatchCidActivity_.class);
    }


    @Click(R.id.heart_rate_btn_iv)
    void showHeartRate() {
        if (mTerminals == null || mTerminals.isEmpty()) {
            addTerminal();
        } else {
            startActivityWithTerminal(HeartRateActivity_.class, selectedTerminal);
        }
    }


    /**
     * Does nothing for null info or an empty mobile number. When the terminal's config allows
     * monitoring, a dialog offers a direct dial or a listen-in request. Otherwise the number is
     * dialled directly.
     */
    private void dial(final QueryUserTerminalInfoResult.Data info) {
        if (info == null) return;
        if (info.mobile == null || "".equals(info.mobile)) {
            return;
        }
        if (mCurrentTermianal.getConfig().monitor == 1) {
            // The dialog type is always 0 here.
            int type = 0;
            dialPhoneDialog = new DialPhoneDialog(this, info.mobile, new DialPhoneNumberCallBack() {
                @Override
                public void videoCall() {
                }

                @Override
                public void okNumber(String number, boolean dial) {

                    // true dials the watch and closes the dialog; false asks the watch to call
                    // back (listen in), and the monitor result closes the dialog.
                    if (dial) {
                        dialPhone(info.areacode, info.mobile);
                        if (dialPhoneDialog != null)
                            dialPhoneDialog.dismiss();

                    } else {
                        startMonitor(info.areacode, info.mobile);
                    }

                }

                @Override
                public void cancle() {
                    if (dialPhoneDialog != null)
                        dialPhoneDialog.dismiss();
                }
            }, type);
            dialPhoneDialog.show();

        } else {

            dialPhone(info.areacode, info.mobile);
            return;
        }


    }

    /**
     * Builds a tel: URI. A leading "00" is dropped and replaced by the area code: area "44" with
     * "00123" gives "tel:+44123". Otherwise a non-empty area code is prefixed with "+": "1" with
     * "5551234" gives "tel:+15551234". An empty area code gives "tel:5551234". areacode must not
     * be null.
     */
    private void dialPhone(String arecode, String mobile) {
        Intent call_intent;
        Uri call_uri;
        String res = null;
        if (mobile.startsWith("00")) {
            res = arecode + mobile.substring(2, mobile.length());
            call_uri = Uri.parse("tel:+" + res);
        } else {
            if (arecode.length() > 0) {
                res = arecode + mobile;
                call_uri = Uri.parse("tel:+" + res);
            } else {
                res = mobile;
                call_uri = Uri.parse("tel:" + res);
            }
        }
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        call_intent = new Intent(Intent.ACTION_DIAL, call_uri);

        // Failures such as no dialer app are caught and logged instead of crashing the screen.
        try {
            this.startActivity(call_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requires selectedTerminal to be non-null. The progress dialog is shown before the request
     * runs through NetUtil.execute. With no connection, only a toast is shown.
     */
    void startMonitor(String areacode, final String mobile) {
        SetMonitorParams params = new SetMonitorParams(appDefault.getUserkey(), appDefault.getUserid(),
                selectedTerminal.terminalid, appDefault.getUsername());
        if (NetUtil.checkNet(this)) {

            monitorDialog = new MonitorDialog(this);
            monitorDialog.show();
            NetUtil.execute(new SetMonitorRunnable(monitorHandler, params, new Phone(areacode, mobile)));
        } else {
            PromptUtil.toast(this, R.string.app_no_connection);
        }
    }

    /**
     * Closes and clears the progress dialog, then dials using the two Phone fields that came with
     * message 1.
     */
    public void monitorOk(Message msg) {
        if (monitorDialog != null) {
            monitorDialog.dismiss();
            monitorDialog = null;
        }
        Phone phone = (Phone) msg.obj;
        dialPhone(phone.phonename, phone.phonenumber);
    }

    /**
     * Shows the power-off error, then posts code 100 after 2000 ms, which closes the dialog in
     * monitorErrorCode.
     */
    public void monitorPowerOff() {
        if (monitorDialog != null) {
            monitorDialog.setErrorMsg(R.string.cannot_monitor_by_power_off);
            monitorHandler.sendEmptyMessageDelayed(100, 2000);
        }
    }

    /**
     * Same two-step close as monitorPowerOff, but with the general failure text.
     */
    public void monitorError() {
        if (monitorDialog != null) {
            monitorDialog.setErrorMsg(R.string.monitor_failure);
            monitorHandler.sendEmptyMessageDelayed(100, 2000);
        }
    }

    public void monitorErrorCode() {
        if (monitorDialog != null) {
            monitorDialog.dismiss();
            monitorDialog = null;
        }
    }


    /**
     * After any message, including an unknown code, the dial dialog is also closed if it is
     * showing.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets PermissionUtils act on the request codes defined above.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void checkPermission() {
        // Runtime permissions exist only from API 23 (M), so older devices skip the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        RxPermissions.getInstance(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
            }
        });
    }

    /**
     * Shows progress and starts InitContextIntentService with a result receiver. Its answer
     * arrives in onReceiveResult, which hides the progress.
     */
    private void refresh() {
        showProgress();
        Intent msgService = new Intent(this, InitContextIntentService.class);
        msgService.putExtra("RECEIVER", new MyResultReceiver(new Handler(), this));
        startService(msgService);

    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        hideProgress();
        // Result code 200 rebinds the terminal list. Any other code shows a no-connection toast.
        if (resultCode == 200) {
            bindData();
        } else {
            PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
        }
    }

    /**
     * Event codes handled: "1" refreshes; "2" logs out; "3"/"4" rebuild the headers; "5"/"6"
     * recount messages; "7"–"9" handle ownership and removal; "11" and "16" reload watchers;
     * "12"–"15" handle authorization requests; "17" restarts location; "19" reselects the current
     * terminal; "21" rebinds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringMessage stringMessage) {

        switch (stringMessage.msg) {
            case "1":
                refresh();
                break;
            case "2":
                // Clears the stored user id and key before opening login, then finishes this
                // screen.
                appDefault.setUserid(null);
                appDefault.setUserkey(null);
                startActivity(LoginActivity.class);
                finish();
                break;
            case "3":
            case "4":
                initTerminalHeaders();
                break;
            case "5":
            case "6":
                // Recounts messages for every terminal, then updates the badge of the selected
                // one.
                if (mTerminals != null) {
                    for (TerminallistResult.Terminal terminal : mTerminals) {
                        DBUtils.queryMsgCount(this, terminal);
                    }
                    setupRedPoint();
                }
                break;
            case "7":
                // Only when this user has owner-change records for the terminal: a dialog is
                // shown, the terminal is marked as owned (isowner 1) and its watchers are
                // reloaded.
                TerminallistResult.Terminal watch = isMyWatch(stringMessage.terminalid);
                if (watch != null && DBUtils.getMsgCount(this, appDefault.getUserid(), watch.terminalid,
                        MyContentProvider.OWNERCHANGE_URI) > 0) {
                    showChangeOwnerDialog(new UserTerminalDefault(watch.userterminalid).getInfo().name);
                    watch.isowner = 1;
                    viewDelagate.getWatchers(watch.terminalid);
                }
                break;
            case "16":
                this.viewDelagate.getWatchers(stringMessage.terminalid);
                break;
            case "8":
                watch = isMyWatch(stringMessage.terminalid);
                if (watch != null) {
                    ContentResolver resolver = getContentResolver();
                    String userid = appDefault.getUserid();
                    String terminalid = watch.terminalid;
                    // Reads kick records for this user and terminal. showKickUserDialog shows only
                    // the first record and skips an empty list.
                    List<UserReadResult.KickUser> kickUserData = DBUtils.getKickUserData(resolver, userid, terminalid);
                    String name = new UserTerminalDefault(watch.userterminalid).getInfo().name;
                    showKickUserDialog(kickUserData, name);
                }
                break;
            case "9":
                watch = isMyWatch(stringMessage.terminalid);
                if (watch != null)
                    watch.isowner = 0;
                break;
            case "11":
                viewDelagate.getAllWatchers();
                break;
            case "15":
                if (authPhoneDelegates != null) {
                    AuthPhoneDelegate delegate = authPhoneDelegates.get(stringMessage.terminalid);
                    if (delegate != null) delegate.clear();
                }

                break;
            case "14":
                TerminallistResult.Terminal temp = isMyWatch(stringMessage.terminalid);
                if (temp != null) {
                    String userTerminalid = temp.userterminalid;
                    String name = new UserTerminalDefault(userTerminalid).getInfo().name;
                    // The map is created on first use. An existing delegate for the terminal is
                    // reused, so repeated requests do not attach duplicates.
                    if (authPhoneDelegates == null) authPhoneDelegates = new SimpleArrayMap<>();
                    AuthPhoneDelegate delegate = authPhoneDelegates.get(stringMessage.terminalid);

                    if (delegate == null) {
                        delegate = new AuthPhoneDelegateImpl(stringMessage.terminalid);
                        delegate.attach(this);
                        authPhoneDelegates.put(stringMessage.terminalid, delegate);
                    }
                    delegate.onApplyMessage(appDefault.getUserid(), name);

                }
                break;
            case "12":
                showApplyResultDialog(stringMessage.terminalid, true);
                break;
            case "13":
                showApplyResultDialog(stringMessage.terminalid, false);
                break;
            case "17":
                // Restarts location only when the event is for the terminal currently shown.
                if (mCurrentTermianal != null && mCurrentTermianal.getTerminalid().equals(stringMessage.terminalid)) {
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

    /**
     * Linear search by terminal id. Returns null when the list is null or nothing matches. cid
     * must not be null.
     */
    private TerminallistResult.Terminal isMyWatch(String cid) {
        if (mTerminals != null) {
            for (TerminallistResult.Terminal terminal : mTerminals) {
                if (cid.equals(terminal.terminalid)) return terminal;
            }
        }
        return null;
    }

    /**
     * Shows the time and terminal name of the first kick record. The dialog cannot be dismissed
     * without a choice, and confirming refreshes the terminal list.
     */
    private void showKickUserDialog(List<UserReadResult.KickUser> users, String terminalName) {
        if (users.isEmpty()) return;
        UserReadResult.KickUser user = users.get(0);
        MyPromptDialog dialog = new MyPromptDialog(this, user.time, terminalName + " " + getString(R.string.kick_from_memberlist),
                new CommitDialogCallBack() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onCommit() {
                        refresh();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Non-cancellable notice whose buttons take no action.
     */
    private void showChangeOwnerDialog(String name) {
        MyPromptDialog dialog = new MyPromptDialog(this, getString(R.string.main_Transfer), getString(R.string.main_Transfer_info)
                , new CommitDialogCallBack() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onCommit() {

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * For pet ids, the message text is fixed Chinese for simplified and traditional Chinese
     * locales, and comes from string resources otherwise. Confirming refreshes only on approval.
     * The function then marks this user's unread approval rows for cid as read and recounts
     * badges.
     */
    private void showApplyResultDialog(String cid, final boolean pass) {
        String info;
        if (AppDefault.isPetCid(cid)) {
            if (LanguageUtil.isSimpleChineseLanuage()) {
                info = pass ? "管理员已同意您关注设备" : "管理员已拒绝您关注设备";
            } else if (LanguageUtil.isTraditionalChineseLanuage()) {
                info = pass ? "管理員已經同意您關注設備" : "管理員已經拒絕您關注設備";
            } else {
                info = pass ? getString(R.string.allow_add_watch) : getString(R.string.refused_add_watch);
            }
        } else {
            info = pass ? getString(R.string.allow_add_watch) : getString(R.string.refused_add_watch);
        }
        MyPromptDialog dialog = new MyPromptDialog(this, getString(R.string.apply_result), info + " " + cid,
                new CommitDialogCallBack() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onCommit() {
                        if (pass) refresh();
                    }
                });

        dialog.setCancelable(false);
        dialog.show();
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        this.getContentResolver().update(MyContentProvider.AUTHPASS_URI, values, "imei = ? and userid = ? and isread = 0"
                , new String[]{cid, appDefault.getUserid()});

        if (mTerminals != null) {
            for (TerminallistResult.Terminal terminal : mTerminals) {
                DBUtils.queryMsgCount(this, terminal);
            }
            setupRedPoint();
        }
    }

    private void setupRedPoint() {
        // no watch selected (e.g. empty watch list). Counts above 99 are shown as "99+", and 0 or
        // less hides the badge.
        if (selectedTerminal == null) return;
        // Example: 60 chat plus 45 other messages makes 105, which is shown as "99+".
        int count = selectedTerminal.chatCount + selectedTerminal.msgCount;
        if (count > 0) {
            chat_red_point.setText(count > 99 ? "99+" : String.valueOf(count));
            chat_red_point.setVisibility(View.VISIBLE);
        } else chat_red_point.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Undoes what setupViews started: the EventBus registration, the presenter view, pending
     * geocode subscriptions, HeartService and the stream subscriptions. It also detaches each
     * authorization delegate.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        CacheEntry.clear();
        pedometerPresenter.detachView();
        compositeSubscription.unsubscribe();
        stopService(new Intent(this, HeartService.class));
        if (authPhoneDelegates != null) {
            int len = authPhoneDelegates.size();
            for (int i = 0; i < len; i++) {
                authPhoneDelegates.valueAt(i).detach();
            }
        }

        if (locationFencingsubscription != null && !locationFencingsubscription.isUnsubscribed())
            locationFencingsubscription.unsubscribe();
        if (locationAddressSubscription != null && !locationAddressSubscription.isUnsubscribed())
            locationAddressSubscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Restarts the delegates and location model stopped in onStop. The pedometer is restarted only
     * if it is no longer running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        silentDelegate.onStart();
        locationFencingModel.start();
        if (!pedometerPresenter.isRunning()) pedometerPresenter.startPedo(mTerminals);

    }

    @Override
    protected void onStop() {

        // Stops the presenter, delegates and models that onStart restarts.
        pedometerPresenter.onStop();
        viewDelagate.onStop();
        silentDelegate.onStop();
        locationFencingModel.stop();
        networkModel.onStop();
        // In manual mode, fetches the current terminal's config again before leaving. The next
        // changeTerminal then reads the stored result.
        if (mCurrentTermianal != null && !TerminalConfig.isAudoLocationMode(mCurrentTermianal.getConfig().workmode)) {
            syncConfig(mCurrentTermianal);
        }
        super.onStop();
    }

    /**
     * Stores the fetched config only when the response code is 0. Errors leave the stored config
     * unchanged.
     */
    private void syncConfig(final TerminalDefault defalut) {
        TerminalConfigParams params = new TerminalConfigParams(appDefault.getUserkey(), defalut.getTerminalid());
        SocketRequest request = new SocketRequest(params, new NetworkListener<TerminalConfigResult>() {
            @Override
            public void onSuccess(TerminalConfigResult response) {
                if (response.code == 0) {
                    defalut.setConfig(response.result);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

        networkModel.loadDataFromServer(request);
    }

    //------------------计步器----------------------------------
    PedometerPresenter pedometerPresenter;
    private CompositeSubscription compositeSubscription;

    @UiThread
    @Override
    public void updateStepCount(int count, String terminalid) {

        if (selectedTerminal != null && selectedTerminal.terminalid.equals(terminalid)) {
            pedometer_tv.setText(String.valueOf(count));
        }

    }


    /**
     * Two back presses within 2000 ms exit. With presses at 10000 and 11500 ms, the difference is
     * 1500, so the screen finishes. With 10000 and 12500, the difference is 2500, so the prompt
     * shows again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long time = SystemClock.elapsedRealtime();
            if ((time - exitTime) > 2000) {
                PromptUtil.toast(this.getApplicationContext(), R.string.press_to_exit);
                exitTime = time;
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Detaches each presenter in turn. A null array is tolerated, but a null element is not.
     */
    private void release(Presenter[] presenters) {
        if (presenters != null) {
            for (Presenter presenter : presenters) {
                presenter.detachView();
            }
        }


    }

    /**
     * Sends every field of info for the selected user-terminal. The request has no listener, so
     * the response is not handled here.
     */
    private void updateTerminalInfo(QueryUserTerminalInfoResult.Data info) {
        final UpdateUserTerminalInfoParams params = new UpdateUserTerminalInfoParams(appDefault.getUserkey(), selectedTerminal.userterminalid,
                info.birthday, info.grade, info.mobile, info.name, info.relation,
                info.height, info.weight, info.gender, info.pettype, info.areacode);
        networkModel.loadDataFromServer(new SocketRequest(params, null));
    }

    /**
     * One icon per terminal, in array order, so icon i matches terminal i. Each icon holds the
     * header image path and the stored name.
     */
    private List<TerminalIcon> getImages() {
        ArrayList<TerminalIcon> resources = new ArrayList<>();
        for (int i = 0; i < mUserTerminalDefaults.length; i++) {
            UserTerminalDefault utd = mUserTerminalDefaults[i];
            QueryUserTerminalInfoResult.Data terminalInfo = utd.getInfo();
            String header = ImageUtils.getHeader(this, mTerminalDefaults[i].getTerminalid(), mUserTerminalDefaults[i].getUserterminalid(),
                    terminalInfo.gender, terminalInfo.pettype);
            resources.add(new TerminalIcon(header, terminalInfo.name));
        }
        return resources;
    }

    GMapGeocodeModel geocodeModel = new GMapGeocodeModel();
    Subscription locationAddressSubscription;


    /**
     * Set in initMapFragment. googleMap stays null until onMapReady.
     */
    MapFragment mapFragment;
    GoogleMap googleMap;


    void initMapFragment() {

        // The map fragment must be in activity_main with id map, or the next call throws.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Tilt and rotation gestures are disabled. A tap opens the full map for the selected terminal,
     * or the add flow when none is selected.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        googleMap = map;
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (selectedTerminal != null)
                    startActivityWithTerminal(GMapActivity_.class, selectedTerminal);
                else addTerminal();
            }
        });

    }


    /**
     * Skips when the map is not ready or either coordinate is 0. Otherwise it replaces all markers
     * with one bottom-anchored pin at zoom 15 and starts the address lookup.
     */
    private void showLocation(LatLng latLng) {
        if (googleMap == null) return;
        if (latLng.longitude == 0 || latLng.latitude == 0) return;
        googleMap.clear();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        getAddress(latLng);
        MarkerOptions options = new MarkerOptions();
        options.position(latLng).anchor(0.5f, 1f).icon(BitmapHolder.getPetTrackPoint());
        googleMap.addMarker(options);

    }

    public void getAddress(LatLng latLng) {
        // only the latest geocode request may update the address view
        final int id = ++runningProcessId;

        Subscription subscription = geocodeModel.getAddress(latLng.latitude, latLng.longitude)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (id == runningProcessId) {
                            current_info_view.reFreshAddress(s);
                        }
                    }
                });
        // Added to the composite so that onDestroy cancels lookups still in flight. For example,
        // if requests 4 and 5 overlap, a late reply to 4 is ignored.
        compositeSubscription.add(subscription);

    }

    /**
     * Told about terminal changes and start/stop lifecycle events.
     */
    SilentDelegate silentDelegate;


    /**
     * Replaced on each changeTerminal and unsubscribed in onDestroy.
     */
    Subscription locationFencingsubscription;
    @ViewById(R.id.chat_red_point)
    TextView chat_red_point;

    /**
     * Bound to a raw resource id. It closes the terminal list.
     */
    @Click(2131297004)
    void hideTerminallist() {
        terminal_list.hide();
    }
}
