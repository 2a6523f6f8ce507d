/*
 * Shows one tracked terminal on a Google map, either as its latest queried position or as a day's
 * track played back point by point. setupViews builds the presenter, info window and fencing
 * subscription, and onMapReady supplies googleMap; every drawing method uses googleMap without a
 * null check, so it must run after onMapReady. The presenter reports back through the IMapView
 * callbacks. A PlayLocusRunnable thread posts MSG_POINT and MSG_END to mHandler, and handleMessage
 * draws each point and drives the seek bar. clearMap resets the shared marker maps and lists and
 * redraws the fencings and the phone marker, which googleMap.clear removes.
 */
package com.selravan.kids.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selravan.kids.BuildConfig;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.config.TerminalConfig;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.fencing.FencingModel;
import com.selravan.kids.mvp.map.GMapGeocodeModel;
import com.selravan.kids.mvp.map.IMapView;
import com.selravan.kids.mvp.map.InfoWindow;
import com.selravan.kids.mvp.map.MapPresenter;
import com.selravan.kids.mvp.map.MapUtil;
import com.selravan.kids.mvp.map.Navigate;
import com.selravan.kids.mvp.map.PlayLocusRunnable;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.LocusResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.MapUiSettingsDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import common.utils.DensityUtil;
import common.utils.NetUtil;
import common.utils.PromptUtil;
import common.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

@EActivity(R.layout.activity_gmap)
public class GMapActivity extends BaseActivity
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, SeekBar.OnSeekBarChangeListener, IMapView{

    /**
     * Message code posted to mHandler 3 s after an active location request; it is acted on only
     * while no playback runnable exists.
     */
    private static final int TURN_ON_LOCATION_BUTTON = 10086;
    @ViewById(R.id.location_btn)
    Button location_btn;
    @ViewById(R.id.locus_btn)
    Button locus_btn;
    @ViewById(R.id.map_uisettings_btn)
    View map_uisettings_btn;
    @ViewById(R.id.phone_location_btn)
    RadioButton phone_location_btn;

    @ViewById(R.id.locus_date_rl)
    View locus_date_rl;
    @ViewById(R.id.locus_today_btn)
    TextView locus_today_btn;
    @ViewById(R.id.locus_next_btn)
    View locus_next_btn;
    @ViewById(R.id.locus_play_control_ll)
    View locus_play_control_ll;
    @ViewById(R.id.locus_play_contol_seekbar)
    SeekBar locus_play_contol_seekbar;
    @ViewById(R.id.locus_play_contol_play_iv)
    ImageView locus_play_contol_play_iv;

    TerminallistResult.Terminal terminal;
    GoogleMap googleMap;
    MapFragment mapFragment;
    /**
     * Lets onMarkerClick and updatePhoneLocation find the data behind each query marker; clearMap
     * empties it together with the map.
     */
    SimpleArrayMap<Marker, LocationResult.Data> locationPoints = new SimpleArrayMap<>();// 查询的位置
    /**
     * Track markers mapped to their points; handleMessage searches its values to tell a replayed
     * point from a new one, and MSG_END fits the camera to them.
     */
    SimpleArrayMap<Marker, LocusResult.Data> locusPoints = new SimpleArrayMap<>();//轨迹
    /**
     * Track points for which MapUtil.showLocus returned no marker; handleMessage checks membership
     * here to recognise a dummy point that was already played.
     */
    ArrayList<LocusResult.Data> dummyPoints = new ArrayList<>();//轨迹,没有对应坐标的点
    /**
     * Points currently shown during playback; its size is both the seek bar progress and the
     * current 1-based position used by seekTo.
     */
    ArrayList<LocusResult.Data> locusPoints_Copy = new ArrayList<>();
    /**
     * Last query result drawn; showLocation compares against it, and the TURN_ON_LOCATION_BUTTON
     * message redraws it.
     */
    private LocationResult.Data lastLocation;
    /**
     * Filled by locus() only on its first run, when the date label is still empty; the calendar
     * bounds and "today" checks rely on these.
     */
    int todayYear, todayMonth, todayDay;
    /**
     * Formatted today's date; a selected date formatted the same way is compared to it as a string
     * to decide whether to show the "today" label.
     */
    String todayDateStr;
    int selectedYear, selectedMonth, selectedDay;
    MaterialCalendarView calendarView;
    PopupWindow popupWindow;
    MapPresenter mapPresenter;
    InfoWindow infoWindow;
    List<LocusResult.Data> locusData;
    /**
     * 电子围栏
     */
    List<FencingListResult.Data> fencings;
    PlayLocusRunnable locusRunnable;
    Bundle savedInstanceState;
    private CompositeSubscription compositeSubscription;
    Marker selectedMarker;
    private GMapGeocodeModel geocodeModel;
    /**
     * Bumped by every getAddress call, so a geocode reply writes into the text view only if no
     * later request has started since.
     */
    int runningProcessId;
    /**
     * Track line width in pixels, from 7 dp; at density 3 this is 21 px.
     */
    int polyLineWidth;
    private AppDefault appDefault;
    Subscription locusSubscription;
    Subscription fencingSubscription;
    /**
     * True while the phone's own position is hidden; showPhoneLocation flips it, and false means
     * the phone marker is shown and followed.
     */
    boolean mOpenMyLocation = true;
    Marker phoneMarker;
    /**
     * Passed as the line flag to MapUtil.showLocus for each new track point.
     */
    boolean isLine = true;

    MyHandler mHandler = new MyHandler(this);

    @AfterViews
    void setupViews(){
        // Keeps the screen on while this map is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives asynchronously; until then googleMap is null.
        mapFragment.getMapAsync(this);

        appDefault = new AppDefault();
        polyLineWidth = DensityUtil.dip2px(this, 7);

        // The terminal's id and user-terminal id key every stored setting and presenter call
        // below.
        terminal = getTerminal();
        UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
        QueryUserTerminalInfoResult.Data userTerminalInfo = userTerminalDefault.getInfo();
        setupTitleIcon(userTerminalInfo, terminal.terminalid, terminal.userterminalid, getString(R.string.location_title));

        // Only for this one build flavor, the location and track buttons use the alternate
        // background selectors.
        if("示例品牌-Sample".equals(BuildConfig.FLAVOR)){
            location_btn.setBackgroundResource(R.drawable.selector_amap_location_btn2);
            locus_btn.setBackgroundResource(R.drawable.selector_amap_locus_btn2);
        }

        locus_play_contol_seekbar.setOnSeekBarChangeListener(this);

        infoWindow = new InfoWindow(this, userTerminalInfo.name);
        infoWindow.init();

        TerminalDefault terminalDefault = new TerminalDefault(terminal.terminalid);
        // The terminal's stored work mode decides auto mode; the presenter receives it, and
        // without it the track button is hidden below.
        boolean auto_mode = TerminalConfig.isAudoLocationMode(terminalDefault.getConfig().workmode);
        mapPresenter = new MapPresenter(terminal.terminalid, auto_mode);
        mapPresenter.attachView(this);

        geocodeModel = new GMapGeocodeModel();

        compositeSubscription = new CompositeSubscription();
        FencingModel fencingModel = new FencingModel();
        // Fencings are fetched once; on code 0 they are kept so showFencings can redraw them after
        // every clearMap.
        fencingSubscription = fencingModel.getFencings(new AppDefault().getUserkey(), terminal.terminalid, this).subscribe(new Action1<FencingListResult>() {
            @Override
            public void call(FencingListResult fencingListResult) {
                if (fencingListResult.code == 0){
                    fencings = fencingListResult.result;
                    MapUtil.showFencings(googleMap, fencings);
                }
            }
        });

        // Without auto mode there is no track, so the track button is hidden and the location
        // button is centred by dropping its left margin.
        if (!auto_mode){
            locus_btn.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) location_btn.getLayoutParams();
            params.leftMargin = 0;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            location_btn.setLayoutParams(params);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnCameraChangeListener(this);

        // Applies the map configuration from MapUtil before the camera is placed.
        MapUtil.setupMap(googleMap);

        AppDefault appDefault = new AppDefault();
        // The camera centre saved by onDestroy as "lat,lng", for example "22.5,113.9", is split
        // and parsed back into a LatLng and shown at zoom 15; with nothing saved the camera stays
        // where it is.
        String latLngStr = appDefault.getLatLng();
        if (latLngStr != null){
            String[] parts = latLngStr.split(",");
            LatLng latLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
        }
    }

    //查询位置
    @Click(R.id.location_btn)
    void location(){
        // Passing true discards the runnable, so handleMessage takes its no-playback branch and
        // will act on TURN_ON_LOCATION_BUTTON.
        stopPlayLocus(true);
        clearMap();
        mapPresenter.locationActive();
        // If no track arrives first (showLocus removes this message), after 3000 ms the button is
        // re-enabled and the last location redrawn.
        mHandler.sendEmptyMessageDelayed(TURN_ON_LOCATION_BUTTON, 3000);
        // Leaving the track view, so the track button can be used again and the date row is
        // hidden.
        locus_btn.setEnabled(true);
        locus_date_rl.setVisibility(View.INVISIBLE);
    }

    @UiThread
    @Override
    public void setLocationEnable(boolean enable) {
        location_btn.setEnabled(enable);
    }

    //查询轨迹-今天
    @Click(R.id.locus_btn)
    void locus(){
        // An empty label means this is the first track request: today's date is captured and
        // selected; later presses reload whichever day was last selected.
        if (TextUtils.isEmpty(locus_today_btn.getText())){
            Calendar calendar = Calendar.getInstance();
            selectedYear = todayYear = calendar.get(Calendar.YEAR);
            // Calendar months are 0-based, so 1 is added; every selected and today month in this
            // class is 1-based.
            selectedMonth = todayMonth = calendar.get(Calendar.MONTH) + 1;
            selectedDay = todayDay = calendar.get(Calendar.DAY_OF_MONTH);
            todayDateStr = selectedYear + getString(R.string.location_year) + selectedMonth + getString(R.string.location_month) + selectedDay + getString(R.string.location_day);

            locus_today_btn.setText(getString(R.string.today));
            // Today is the latest allowed day, so the next-day button starts disabled.
            locus_next_btn.setEnabled(false);
        }

        stopPlayLocus(false);
        // The selected day's start and end times bound the track query.
        String[] dates = TimeUtil.getTodayStartAndEndTime(selectedYear, selectedMonth, selectedDay);
        mapPresenter.locus(dates[0], dates[1], 0);
        // Stays disabled until MSG_END re-enables it at the end of playback.
        locus_btn.setEnabled(false);
        locus_date_rl.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLocus(List<LocusResult.Data> locusData){
        // A track has arrived, so the pending button message and active location polling are
        // cancelled before drawing.
        mHandler.removeMessages(TURN_ON_LOCATION_BUTTON);
        mapPresenter.stopLocationActive();

        if (locusSubscription != null && !locusSubscription.isUnsubscribed()){
            locusSubscription.unsubscribe();
        }
        MapUtil.processLocusData(locusData);
        doLocus(locusData);
    }

    /**
     * Needs a non-empty list because playback starts from get(0); the seek bar max equals the
     * point count, so progress reaches max when every point is shown.
     */
    private void doLocus(List<LocusResult.Data> locusData) {
        stopPlayLocus(false);

        this.locusData = locusData;
        clearMap();
        // The new runnable reports each point to mHandler and starts from the first point on its
        // own thread.
        locusRunnable = new PlayLocusRunnable(mHandler, this.locusData.get(0));
        locus_play_control_ll.setVisibility(View.VISIBLE);

        googleMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
        locus_play_contol_seekbar.setMax(this.locusData.size());
        locus_play_contol_play_iv.setBackgroundResource(R.drawable.stop_select);
        new Thread(locusRunnable).start();
    }

    @Click(R.id.locus_today_btn)
    void showCalendarView(){
        // The calendar popup is built once and reused; todayYear and the other today fields are
        // already set because the date row is shown only after locus().
        if (popupWindow == null){
            View view = View.inflate(this, R.layout.pop_locus_date, null);
            calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
            calendarView.setTopbarVisible(false);

            calendarView.setDynamicHeightEnabled(true);
            calendarView.setWeekDayLabels(new CharSequence[]{
                    getString(R.string.short_week_sunday),
                    getString(R.string.short_week_monday),
                    getString(R.string.short_week_tuesday),
                    getString(R.string.short_week_wednesday),
                    getString(R.string.short_week_thursday),
                    getString(R.string.short_week_firday),
                    getString(R.string.short_week_saturday),
            });

            // The earliest selectable day is three months before today and the latest is today;
            // with todayMonth 2, Calendar month 1 minus 3 moves back into the previous year.
            Calendar minDateCal = Calendar.getInstance();
            minDateCal.set(todayYear, todayMonth - 1, todayDay);
            minDateCal.add(Calendar.MONTH, -3);

            calendarView.state().edit()
                    .setMinimumDate(minDateCal)
                    .setMaximumDate(new CalendarDay(todayYear, todayMonth - 1, todayDay))
                    .commit();

            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(MaterialCalendarView widget, CalendarDay day, boolean selected) {
                    // Picking a date closes the popup, pauses playback and requests that day's
                    // track, using the same today check as nextDay.
                    popupWindow.dismiss();

                    stopPlayLocus(false);
                    selectedYear = day.getYear();
                    selectedMonth = day.getMonth() + 1;
                    selectedDay = day.getDay();
                    String dateStr = selectedYear + getString(R.string.location_year) + selectedMonth + getString(R.string.location_month) + selectedDay + getString(R.string.location_day);;
                    if (dateStr.equals(todayDateStr)){
                        locus_today_btn.setText(getString(R.string.today));
                        locus_next_btn.setEnabled(false);
                    } else {
                        locus_today_btn.setText(dateStr);
                        locus_next_btn.setEnabled(true);
                    }
                    String[] dates = TimeUtil.getTodayStartAndEndTime(selectedYear, selectedMonth, selectedDay);
                    mapPresenter.locus(dates[0], dates[1], 0);
                }
            });

            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // CalendarDay months are 0-based here, so the 1-based selected month is reduced by one.
        calendarView.setSelectedDate(new CalendarDay(selectedYear, selectedMonth - 1, selectedDay));
        popupWindow.showAsDropDown(locus_date_rl);
    }

    @Click(R.id.locus_previous_btn)
    void previousDay(){
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls across month and year borders: day 1 of month 3 becomes day 28 or 29
        // of month 2, and day 1 of month 1 becomes day 31 of month 12 of the previous year.
        calendar.set(selectedYear, selectedMonth - 1, selectedDay);
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        String dateStr = selectedYear + getString(R.string.location_year) + selectedMonth + getString(R.string.location_month) + selectedDay + getString(R.string.location_day);
        locus_today_btn.setText(dateStr);
        // A previous day is before today, so moving forward is always possible again.
        locus_next_btn.setEnabled(true);

        stopPlayLocus(false);
        String[] dates = TimeUtil.getTodayStartAndEndTime(selectedYear, selectedMonth, selectedDay);
        mapPresenter.locus(dates[0], dates[1], 0);
    }

    @Click(R.id.locus_next_btn)
    void nextDay(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(selectedYear, selectedMonth - 1, selectedDay);
        // When the next day lands on today the next button is disabled, so forward stepping stops
        // at today.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        String dateStr = selectedYear + getString(R.string.location_year) + selectedMonth + getString(R.string.location_month) + selectedDay + getString(R.string.location_day);
        if (dateStr.equals(todayDateStr)){
            locus_today_btn.setText(getString(R.string.today));
            locus_next_btn.setEnabled(false);
        } else {
            locus_today_btn.setText(dateStr);
            locus_next_btn.setEnabled(true);
        }

        stopPlayLocus(false);
        String[] dates = TimeUtil.getTodayStartAndEndTime(selectedYear, selectedMonth, selectedDay);
        mapPresenter.locus(dates[0], dates[1], 0);
    }

    @Click(R.id.map_uisettings_btn)
    void changeMapType(){
        // The dialog is placed using the settings button's top margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) map_uisettings_btn.getLayoutParams();
        int checkId;
        // The stored setting picks the preselected radio button; any value other than "3D" or
        // "SATELLITE", null included, selects 2D.
        String uisetting = new UserDefault(new AppDefault().getUserid()).getMapUISettings();
        if ("3D".equals(uisetting)){
            checkId = R.id.uisettings_3d_btn;
        } else if ("SATELLITE".equals(uisetting)){
            checkId = R.id.uisettings_satellite_btn;
        } else {
            checkId = R.id.uisettings_2d_btn;
        }
        MapUiSettingsDialog mapUiSettingsDialog = new MapUiSettingsDialog(this,
                checkId,
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        String uiSetting;
                        // Maps the checked radio id back to the setting name; any id other than 3D
                        // or satellite falls to "2D".
                        switch (checkedId){
                            case R.id.uisettings_3d_btn:
                                uiSetting = "3D";
                                break;
                            case R.id.uisettings_satellite_btn:
                                uiSetting = "SATELLITE";
                                break;
                            default:
                                uiSetting = "2D";
                        }
                        MapUtil.changeMapType(googleMap, uiSetting);
                    }
                }, params.topMargin);

        mapUiSettingsDialog.show();
    }

    @Click(R.id.phone_location_btn)
    void showPhoneLocation(){
        LatLng latLng;
        if (mOpenMyLocation){
            mOpenMyLocation = false;

            phone_location_btn.setChecked(true);
            PromptUtil.toast(this, getString(R.string.open_phone_position));
            // The stored phone position is a "lat,lng" string; when none is stored only the flag
            // changes, and the marker appears on a later updatePhoneLocation.
            String phoneLatLngStr = new AppDefault().getPhoneLatLng();
            if (phoneLatLngStr != null){
                String[] parts = phoneLatLngStr.split(",");
                latLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                updatePhoneLocation(latLng);
            }
        } else {
            mOpenMyLocation = true;
            phone_location_btn.setChecked(false);
            PromptUtil.toast(this, R.string.hide_phone_location);
        }
        // Hides or shows an existing phone marker to match the new flag.
        if (phoneMarker != null){
            phoneMarker.setVisible(!mOpenMyLocation);
        }
    }

    @Override
    public void updatePhoneLocation(LatLng latLng){
        // Acts only while the phone position is shown; the camera is fitted to the phone, every
        // query and track marker and the last location, with 100 px padding.
        if (!mOpenMyLocation){
            if (phoneMarker == null){
                phoneMarker = MapUtil.showPhoneLocation(googleMap, latLng);
            } else {
                phoneMarker.setPosition(latLng);
                phoneMarker.setVisible(true);
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(latLng);
            for (int i = 0, size = locationPoints.size(); i < size; i++){
                LocationResult.Data data = locationPoints.valueAt(i);
                builder.include(data.latlng);
            }

            for (int i = 0, size = locusPoints.size(); i < size; i++){
                LocusResult.Data data = locusPoints.valueAt(i);
                builder.include(data.latlng);
            }
            if (lastLocation != null){
                builder.include(lastLocation.latlng);
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
    }

    @Click(R.id.title_finish_btn)
    void finishActivity(){
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking runs only while the activity is resumed; onPause stops it.
        mapPresenter.startTrack();

        MapPresenter.syncTime(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapPresenter.stopTrack();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a running track subscription and pauses playback so nothing keeps drawing while
        // the activity is not visible.
        if (locusSubscription != null && !locusSubscription.isUnsubscribed()){
            locusSubscription.unsubscribe();
        }
        mapPresenter.onStop();
        stopPlayLocus(false);
    }

    @Override
    protected void onDestroy() {
        compositeSubscription.unsubscribe();
        if (fencingSubscription != null && !fencingSubscription.isUnsubscribed()){
            fencingSubscription.unsubscribe();
        }

        // Saves the camera centre as "lat,lng" for onMapReady to restore next time.
        if (googleMap != null){
            LatLng latLng = googleMap.getCameraPosition().target;
            new AppDefault().setLatLng(latLng.latitude + "," + latLng.longitude);
        }
        mapPresenter.detachView();
        super.onDestroy();
    }

    @UiThread
    @Override
    public void showLocation(LocationResult.Data data) {
        // A zero latitude or longitude is treated as no fix and ignored, as is any result after
        // destroy.
        if (isDestroyed || data.googleLat == 0 || data.googleLng == 0) return;
        clearMap();

        Marker marker;
        // A new marker is drawn with the true flag when there is no earlier location, the time
        // differs, or both latitude and longitude differ; the same time with only one coordinate
        // changed takes the false branch.
        if (lastLocation == null || !lastLocation.datetime.equals(data.datetime) || (lastLocation.googleLat != data.googleLat && lastLocation.googleLng != data.googleLng)){
            marker = MapUtil.showLocation(googleMap, data, true);
        } else {
            marker = MapUtil.showLocation(googleMap, data, false);
        }
        locationPoints.put(marker, data);
        lastLocation = data;

        infoWindow.show(data, googleMap, mapFragment.getView());

        // Remembering the marker lets a second tap on it hide the info window in onMarkerClick.
        selectedMarker = marker;
    }

    private void showFencings(){
        if (fencings != null){
            MapUtil.showFencings(googleMap, fencings);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Without a playback runnable only the location-button message is handled; any playback
        // message is dropped.
        if (locusRunnable == null){
            if (msg.what == TURN_ON_LOCATION_BUTTON){
                setLocationEnable(true);
                updateLastLocation(null, true);
            }

            return;
        }

        switch (msg.what){
            case PlayLocusRunnable.MSG_POINT:
                LocusResult.Data data = (LocusResult.Data) msg.obj;
                // -1 means the point has not been drawn yet; a drawn real point gets its index and
                // a played dummy point gets -2, and either means the point is being replayed.
                int index = -1;
                if (!data.isDummy){
                    for (int i = 0, size = locusPoints.size(); i < size; i++){
                        LocusResult.Data _data = locusPoints.valueAt(i);
                        if (_data.equals(data)){
                            index = i;
                            break;
                        }
                    }
                } else {
                    if (dummyPoints.contains(data)){
                        index = -2;
                    }
                }
                // A new point is drawn; if no marker comes back it is recorded as a dummy, and in
                // both cases it is appended to the shown list.
                if (index == -1){
                    Marker marker = MapUtil.showLocus(googleMap, data, isLine, mapFragment.getView(), polyLineWidth);
                    if (marker != null){
                        locusPoints.put(marker, data);
                    } else {
                        dummyPoints.add(data);
                    }

                    locusPoints_Copy.add(data);
                } else {
                    // A replayed point means playback is stepping: the camera moves to the point's
                    // predecessor at the current zoom, and the info window shows it unless it is a
                    // dummy.
                    if (data.pre != null){
                        float zoom = googleMap.getCameraPosition().zoom;
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(data.pre.latlng, zoom));
                        if (!data.pre.isDummy)
                            infoWindow.show(data.pre, googleMap, mapFragment.getView());
                    } else {
                        infoWindow.hide(false);
                    }

                    //移除操作
                    if (locusPoints_Copy.contains(data)){
                        locusPoints_Copy.remove(data);
                    } else {
                        //增加点
                        locusPoints_Copy.add(data);
                    }
                }
                // The seek bar shows how many points are currently on the map.
                locus_play_contol_seekbar.setProgress(locusPoints_Copy.size());
                break;
            case PlayLocusRunnable.MSG_END:
                locus_play_contol_play_iv.setBackgroundResource(R.drawable.play_select);

                // At the end the camera fits all track markers with 100 px padding; with no
                // markers this is skipped, since building empty bounds throws
                // IllegalStateException.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0, size = locusPoints.size(); i < size; i++){
                    LocusResult.Data data1 = locusPoints.valueAt(i);
                    builder.include(data1.latlng);
                }
                if (!locusPoints.isEmpty()){
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                }
                locus_btn.setEnabled(true);
                break;
        }
    }

    @Click(R.id.locus_play_contol_pre_btn)
    void playPre(){
        // The runnable receives the last point of the day's list when stepping back.
        locusRunnable.playPre(locusData.get(locusData.size() - 1));
    }

    @Click(R.id.locus_play_contol_next_btn)
    void playNext(){
        locusRunnable.playNext();
    }

    @Click(R.id.locus_play_contol_play_iv)
    void play(){
        // Pressing play toggles pause; if reStart reports that playback had already finished, the
        // map is cleared and a new runnable replays from the first point with progress reset to 0.
        boolean isPlaying = locusRunnable.isPlaying();
        if (isPlaying){
            locus_play_contol_play_iv.setBackgroundResource(R.drawable.play_select);
            locusRunnable.pause();
        } else {
            locus_play_contol_play_iv.setBackgroundResource(R.drawable.stop_select);
            boolean isRun = locusRunnable.reStart();
            if (!isRun){
                //轨迹播放结束
                clearMap();
                locusRunnable = new PlayLocusRunnable(mHandler, locusData.get(0));
                locus_play_contol_seekbar.setProgress(0);

                NetUtil.execute(locusRunnable);
                showFencings();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Converts seek bar positions into 1-based indices into locusData; position 0 is mapped to the
     * first point with a from-start or to-start flag. With current 5 and target 2, points 4 and 1
     * are used and isToEnd is false; with current 0 and target 3, current becomes 1, isFromStart
     * is true and isToEnd is true.
     */
    private void seekTo(int targetIndex) {
        int currentIndex = locusPoints_Copy.size();
        if (currentIndex == targetIndex) {
            return;// 如果是相同点 则不滚动
        }

        boolean isFromStart = false;
        if (currentIndex == 0) {
            currentIndex = 1; // 如果是从最开始 滑动 则获取第一个点
            isFromStart = true;
        }

        boolean isToStart = false;
        if (targetIndex == 0) {
            targetIndex = 1;// 如果是滑动到 最开始 则回退第一个点
            isToStart = true;
        }
        boolean isToEnd = currentIndex < targetIndex; // 是否滑动点大于当前点
        LocusResult.Data data = locusData.get(currentIndex - 1); // 当前点

        LocusResult.Data targetSeektoPoint = locusData.get(targetIndex - 1); // 滚动将要到达的点

        locusRunnable.seekTo(data, targetSeektoPoint, isFromStart, isToStart, isToEnd);
    }

    private void clearMap() {
        // googleMap.clear removes every overlay, so all marker maps and lists are emptied to match
        // and the phone marker and fencings are drawn again.
        infoWindow.hide(false);

        googleMap.clear();// 清除地图覆盖物
        locationPoints.clear();
        locusPoints.clear();
        dummyPoints.clear();
        locusPoints_Copy.clear();
        // Resets the shared z-index counter in MapUtil that is used for later markers.
        MapUtil.OTHER_POINT_Z_INDEX = 2;

        if (!mOpenMyLocation){
            if (phoneMarker != null){
                // The old phone marker was removed by clear, so a new one is drawn at its last
                // position.
                phoneMarker = MapUtil.showPhoneLocation(googleMap, phoneMarker.getPosition());
            }
        } else {
            phoneMarker = null;
        }

        showFencings();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A second tap on the selected marker while its window shows hides the window; returning
        // false keeps the map's default marker handling.
        if (selectedMarker == marker && infoWindow.isShowing()){
            //再次点击已选中的点,则隐藏信息窗
            infoWindow.hide(false);
            return false;
        }
        selectedMarker = marker;//选中点
        // Query points are checked first, then track points; a marker in neither, such as the
        // phone marker, only becomes the selection.
        LocationResult.Data data = locationPoints.get(marker);
        if (data != null){
            infoWindow.show(data, googleMap, mapFragment.getView());
        } else {
          LocusResult.Data _data = locusPoints.get(marker);
            if (_data != null){
                infoWindow.show(_data, googleMap, mapFragment.getView());
            }
        }
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        infoWindow.hide(true);
    }

    /**
     * True stops and discards the runnable and hides the controls; false only pauses it, keeping
     * the controls and showing the play icon.
     */
    private void stopPlayLocus(boolean closeRunnable){
        if (closeRunnable){
            locus_play_control_ll.setVisibility(View.INVISIBLE);
            if (locusRunnable != null){
                locusRunnable.stopPlay();
                locusRunnable = null;
            }
        } else {
            if(locusRunnable != null) {
                locus_play_contol_play_iv.setBackgroundResource(R.drawable.play_select);
                locusRunnable.pause();
            }
        }
    }

    @UiThread
    @Override
    public void showToast(int resId) {
        PromptUtil.toast(getApplicationContext(), resId);
    }

    @UiThread
    @Override
    public void updateLastLocation(String datetime, boolean close) {
        // With close, the last location is redrawn and its window shown, taking the new time if
        // one is given; otherwise only the first query point's time and the window's time text
        // change.
        if (close){
            if (isDestroyed) return;
            if (lastLocation != null){
                if (datetime != null){
                    lastLocation.datetime = datetime;
                }
                MapUtil.showLocation(googleMap, lastLocation, true);
                infoWindow.show(lastLocation, googleMap, mapFragment.getView());
            }
        } else {
            if (isDestroyed) return;
            if (!locationPoints.isEmpty()){
                LocationResult.Data data = locationPoints.valueAt(0);
                data.datetime = datetime;
                infoWindow.updateTimeStr(datetime);
            }
        }

    }

    public void getAddress(final LocationResult.Data location, final TextView address_tv) {
        // Each call gets its own id so only the most recent request writes into address_tv;
        // subscriptions are kept for onDestroy to unsubscribe.
        runningProcessId ++;
        final int id = runningProcessId;
        Subscription subscription = geocodeModel.getAddress(location.latlng.latitude, location.latlng.longitude).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                location.address = s;// put into cache
                if (id == runningProcessId){
                    address_tv.setText(s);
                }
            }
        });
        compositeSubscription.add(subscription);
    }

    public void getAddress(final LocusResult.Data location, final TextView address_tv) {
        // Same as the query-point version, for a track point.
        runningProcessId ++;
        final int id = runningProcessId;
        Subscription subscription = geocodeModel.getAddress(location.latlng.latitude, location.latlng.longitude).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                location.address = s;// put into cache
                if (id == runningProcessId){
                    address_tv.setText(s);
                }
            }
        });
        compositeSubscription.add(subscription);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Repositions the info window after each camera move so it stays with its marker.
        infoWindow.update(googleMap, mapFragment.getView());
    }

    public void startNavigation(LatLng latlng, String address){
        new Navigate(this).start(latlng);
    }

    public FrameLayout getInfowindowContener(){
        return (FrameLayout) findViewById(R.id.infowindow_contener);
    }
}
