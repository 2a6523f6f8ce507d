/*
 * Lets the user place and size a circular or rectangular safety fence for one terminal over a
 * Google map, then saves it to the server. The fence is an overlay view fixed on screen, and
 * moving the map camera sets its center (`centerLatLng`), its pixels-per-metre scale and the
 * address shown in the panel. The start position comes from the passed fence, or from a location
 * request sent to the watch on a background thread, whose answer comes back to the main thread
 * through the handler. Saving turns the overlay into micro-degree coordinates and sends either a
 * save request or an update request. When `finishIntent` is set, the screen is one step of a
 * chained flow: the first saved fence leads to a second fence with code 2, and saving that one
 * opens `FamilyActivity`.
 */
package com.selravan.kids.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.socket.SocketClient;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.IHandler;
import com.selravan.kids.base.StaticHandler;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.mvp.map.GMapGeocodeModel;
import com.selravan.kids.mvp.map.MapUtil;
import com.selravan.kids.mvp.terminalinfo.MyEditDialog;
import com.selravan.kids.mvp.terminalinfo.TerminalInfoCallBack;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.Parser;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.BasicParams;
import com.selravan.kids.network.socket.request.LocationParams;
import com.selravan.kids.network.socket.request.SaveFencingParams;
import com.selravan.kids.network.socket.request.UpdateFencingParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.dialog.MapUiSettingsDialog;
import com.selravan.kids.view.dialog.MyDateTimePickerDialog3;
import com.selravan.kids.view.fencing.FencingPanelView;
import com.selravan.kids.view.fencing.FencingTypeView;
import com.selravan.kids.view.fencing.FencingView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import common.utils.MyLogger;
import common.utils.PromptUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Map, location and connection callbacks are all implemented here, together with `IHandler`, so
 * that `handler` can deliver background results to `handleMessage` on the main thread.
 */
@EActivity(R.layout.activity_fencing_edit)
public class FencingEditActivity extends BaseActivity implements //
        OnMapReadyCallback, LocationListener, //
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, //
        GoogleMap.OnMarkerClickListener, IHandler //
{
    private static final int REQUEST_CHECK_SETTINGS = 2;
    /**
     * The fence being edited; a null `fencingid` means it has never been stored, and zero for
     * either center coordinate means it has no center yet.
     */
    @Extra("fencing")
    FencingListResult.Data fencing;
    @ViewById(R.id.fencing)
    FencingView fencingView;

    @Extra("terminalid")
    String terminalid;
    @Extra("userterminalid")
    String userterminalid;

    @ViewById(R.id.fencing_panel_view)
    FencingPanelView fencing_panel_view;

    @ViewById(R.id.fencing_type)
    FencingTypeView fencingTypeView;
    @ViewById(R.id.root)
    View rootView;


    GoogleMap googleMap;
    MapFragment mapFragment;
    /**
     * Stays null until a center is known from the stored fence, the watch or the camera;
     * `clickRightBtn` refuses to save while it is null.
     */
    LatLng centerLatLng;


    /**
     * Screen width in pixels, read in `initFencingViews` and used by `findBestZoom` as the span of
     * the scale measurement.
     */
    int windowWidth;
    float zoom;

    PopupWindow popupWindow;

    /**
     * Posts messages to this activity's `handleMessage`, which carries the watch location from the
     * worker thread to the UI thread.
     */
    StaticHandler handler = new StaticHandler(this);
    NetworkModel networkModel;

    private GMapGeocodeModel gMapGeocodeModel;
    /**
     * Pending reverse-geocode request for the latest camera target; it is kept so that it can be
     * cancelled on the next camera move and in `onDestroy`.
     */
    Subscription subscription;


    String userid;
    String userkey;
    /**
     * A non-null value marks the chained setup flow: it changes the title bar, shows the help
     * popup, blocks going back and selects the chain steps in `clickRightBtn`.
     */
    @Extra("finishIntent")
    String finishIntent;

    /**
     * Set the first time the window gains focus, so that the help popup is shown only once.
     */
    private boolean isShow;


    public static final int INT = 0x30;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        MapUtil.setupMap(googleMap);
        // The `||` means a zero in either coordinate counts as "no stored center", so the watch is
        // asked instead.
        if (fencing.centerLat == 0.0 || fencing.centerLng == 0.0) {
            // no stored center: ask the watch for its position
            new Thread(new getWatchLoc()).start();
        } else {
            // Runs `initView` 50 ms later on the fence view's message queue instead of calling it
            // at once.
            fencingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initView();
                }
            }, 50);
        }



    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 100:
                // Coordinates in the result are integer micro-degrees. For example, 31230400 / 1e6
                // gives 31.2304 degrees.
                LocationResult locationResult = (LocationResult) message.obj;
                MyLogger.kLog().i("locationResult_1");
                // Only a success code of 0 with at least one entry is used; anything else leaves
                // the map and fence uninitialised.
                if (locationResult.code == 0 && locationResult.result.size() != 0) {
                    // The `origilat`/`origilng` values are copied into the `googleLat`/`googleLng`
                    // fields before they are converted, so the raw coordinates are placed on the
                    // map unchanged.
                    locationResult.result.get(0).googleLat = locationResult.result.get(0).origilat;
                    locationResult.result.get(0).googleLng = locationResult.result.get(0).origilng;
                    centerLatLng = new LatLng(locationResult.result.get(0).googleLat / 1e6, locationResult.result.get(0).googleLng / 1e6);
                    // The listeners are set up before the camera moves, so the camera-change
                    // listener catches this first move and records the zoom, the scale and the
                    // address.
                    initFencingViews();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 15.0F));
                }
                break;
        }
    }

    /**
     * Wraps `getWatchLocation` so that it can run on a plain `Thread`.
     */
    class getWatchLoc implements Runnable {

        public getWatchLoc() {
        }

        @Override
        public void run() {
            getWatchLocation();
        }
    }

    /**
     * Performs a blocking socket request, so it must stay off the main thread. If anything throws,
     * only the stack trace is printed and no message is posted, which leaves `centerLatLng` null
     * and saving disabled.
     */
    private void getWatchLocation() {
        LocationParams locationParams = new LocationParams(userkey, terminalid);

        try {
            // `userkey` is read here; it is set in `setupViews` before the asynchronous map
            // callback can start this thread.
            LocationResult response = Parser.parse(SocketClient.initSocketNetwork(MyApplication.getInstance()).performRequest(new SocketRequest<BasicResult>(locationParams, null)), LocationResult.class);
            Message message = new Message();
            message.obj = response;
            message.what = 100;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @AfterViews
    void setupViews() {
        UserTerminalDefault userTerminalDefault = new UserTerminalDefault(userterminalid);
        QueryUserTerminalInfoResult.Data userTerminalInfoData = userTerminalDefault.getInfo();

        if (userTerminalInfoData != null) {
            // Falls back to a plain title when no locally stored terminal info exists.
            setupTitleIcon(userTerminalInfoData, terminalid, userterminalid, getString(R.string.security_area_edit));
        } else {
            TextView rightTitleTv = (TextView) findViewById(R.id.title_bar_title_tv);
            rightTitleTv.setText(R.string.security_area_edit_title);
        }

        AppDefault appDefault = new AppDefault();
        obtainStyledAttributes(new int[]{R.attr.bg_next_btn, R.attr.bg_save_btn}).recycle();
        final Button rightBtn = (Button) findViewById(R.id.title_bar_right_iv);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(getString(R.string.button_complite));

        // In the setup flow the button reads "next", the title is hidden and the back icon is made
        // transparent, since `clickLeftBtn` does nothing in that mode.
        if (finishIntent != null) {
            rightBtn.setBackgroundResource(R.drawable.title_next_btn_bg);
            rightBtn.setText(getString(R.string.button_regist_next));
            rightBtn.setTextColor(Color.WHITE);
            rightBtn.setTextSize(17);
            ImageView leftImageView = (ImageView) findViewById(R.id.title_back_iv);
            TextView titleTv = (TextView) findViewById(R.id.title_bar_title_tv);
            titleTv.setVisibility(View.GONE);
            leftImageView.setImageResource(R.color.transparent);
        } else {
            rightBtn.setBackgroundResource(R.drawable.title_next_btn_bg);
            rightBtn.setText(getString(R.string.button_complite));
            rightBtn.setTextColor(Color.WHITE);
            rightBtn.setTextSize(17);
        }


        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // `onMapReady` fires later with the map, and all camera and fence setup waits for that
        // call.
        mapFragment.getMapAsync(this);
        gMapGeocodeModel = new GMapGeocodeModel();

        networkModel = new NetworkModel();

        userid = appDefault.getUserid();
        userkey = appDefault.getUserkey();

        // The panel shows the passed fence's fields right away, before the map is ready.
        fencing_panel_view.bindData(fencing);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // `showAtLocation` needs the root view attached to a window, and focus arrives only after
        // that, so this is where the popup is first safe to show.
        if (!isShow) {
            isShow = true;
            showTips();
        }
    }

    private void showTips() {
        if (finishIntent != null) {
            View tipsView = View.inflate(this, R.layout.reai_fencing_help_pop, null);
            ImageView fencing_jjww_iv = (ImageView) tipsView.findViewById(R.id.fencing_jjww_iv);
            // Fence code 2 selects the home help image; any other code selects the school image.
            if (fencing.fencingcode == 2) {
                fencing_jjww_iv.setImageResource(R.drawable.fencing_edit_home);
            } else {
                fencing_jjww_iv.setImageResource(R.drawable.fencing_edit_school);
            }
            tipsView.findViewById(R.id.i_get_it_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow = new PopupWindow(tipsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            popupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }

    /**
     * AndroidAnnotations runs this on the UI thread, since it is posted from a delayed runnable.
     */
    @UiThread
    void initView() {
        initFencingViews();
        // Stored fence centers are plain degrees, unlike the micro-degree values in the watch
        // reply.
        centerLatLng = new LatLng(fencing.centerLat, fencing.centerLng);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(centerLatLng, 15.0F);
        googleMap.moveCamera(cameraUpdate);
    }

    /**
     * Configures the overlay from `fencing` and attaches the panel, type, marker-drag and camera
     * listeners. It is called from each of the three paths that first set a center.
     */
    private void initFencingViews() {
        fencingView.setFencingName(fencing.fencingname);

        if (fencing.fencingtype == 1) {
            fencingTypeView.setType(FencingTypeView.TYPE_CIRCLE);
            fencingView.setIsCircle(true);
            // A circle's size is given as a diameter, so a stored radius of 500 becomes 1000.
            fencingView.update(fencing.radius * 2);
        } else {
            fencingTypeView.setType(FencingTypeView.TYPE_RECT);
            fencingView.setIsCircle(false);
            fencingView.update(fencing.width, fencing.height);
        }
        fencingView.showTextviews();

        fencing_panel_view.fencingNameEvents().subscribe(new Action1<TextView>() {
            @Override
            public void call(final TextView textView) {
                showSetFencingNameDialog(textView);
            }
        });

        fencing_panel_view.silenceTimeEvents().subscribe(new Action1<TextView>() {
            @Override
            public void call(TextView textView) {
                showSetSilenceTimeDialog(textView);
            }
        });

        fencingTypeView.getType().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Switching shape keeps the current on-screen size: it becomes the circle's
                // diameter, or both sides of a square rectangle.
                int size = (int) fencingView.calculateSize();
                if (integer == FencingTypeView.TYPE_CIRCLE) {
                    fencingView.setIsCircle(true);
                    fencingView.update(size);
                } else {
                    fencingView.setIsCircle(false);
                    fencingView.update(size, size);
                }
                fencingView.showTextviews();
            }
        });

        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {
                // The overlay labels are hidden during a marker drag and shown again when the drag
                // ends.
                fencingView.hideTextViews();
            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                fencingView.showTextviews();
            }

        });

        AppDefault appDefault = new AppDefault();
        windowWidth = appDefault.getWindowWidth();

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The camera target becomes the fence center, since the overlay stays fixed in the
                // middle of the screen.
                zoom = cameraPosition.zoom;
                centerLatLng = cameraPosition.target;

                // Called mainly to refresh the overlay's scale; the camera only moves again if a
                // zoom different from the current one is returned.
                float bestZoom = findBestZoom();
                if (bestZoom != zoom) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, bestZoom));
                }
                // Cancels the previous lookup so that a slow reply for an old position cannot
                // overwrite the address of the newest one.
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
                subscription = gMapGeocodeModel.getAddress(cameraPosition.target.latitude, cameraPosition.target.longitude).subscribe(new Action1<String>() {
                    @Override
                    public void call(String address) {
                        fencing_panel_view.setAddress(address);
                    }
                });
            }
        });

    }

    /**
     * Builds the request body for the current overlay. Type 1 is a circle, sent as
     * "lat,lng,radius"; type 2 is a rectangle, sent as four "lat,lng" corners joined by semicolons
     * in the order right-top, right-bottom, left-bottom, left-top.
     */
    private BasicParams getFencingParams() {
        String location;
        int type;
        String fencingName = fencing_panel_view.getFencingName();

        // coordinates are sent as integer micro-degrees
        if (fencingView.isCircle()) {
            // Each degree is multiplied by 1e6 and truncated by the int cast, so 31.23049 becomes
            // 31230490.
            location = ((int) (centerLatLng.latitude * 1e6)) + "," //
                    + ((int) (centerLatLng.longitude * 1e6)) + "," //
                    + (fencingView.getFencingDiameter() / 2);
            type = 1;

        } else {
            Rect rect = fencingView.getFencingRect();
            // The rectangle's screen pixel corners are turned into map coordinates through the
            // current projection, so the result depends on the camera at the moment of saving.
            LatLng rightTop = googleMap.getProjection().fromScreenLocation(new Point(rect.right, rect.top));
            LatLng rightBottom = googleMap.getProjection().fromScreenLocation(new Point(rect.right, rect.bottom));
            LatLng leftBottom = googleMap.getProjection().fromScreenLocation(new Point(rect.left, rect.bottom));
            LatLng leftTop = googleMap.getProjection().fromScreenLocation(new Point(rect.left, rect.top));
            location = ((int) (rightTop.latitude * 1e6)) + "," //
                    + ((int) (rightTop.longitude * 1e6)) + ";" //
                    + ((int) (rightBottom.latitude * 1e6)) + "," //
                    + ((int) (rightBottom.longitude * 1e6)) + ";" //
                    + ((int) (leftBottom.latitude * 1e6)) + "," //
                    + ((int) (leftBottom.longitude * 1e6)) + ";" //
                    + ((int) (leftTop.latitude * 1e6)) + "," //
                    + ((int) (leftTop.longitude * 1e6));

            type = 2;
        }

        BasicParams basicParams;
        // With no `fencingid` a new fence is created and its `fencingcode` is sent; otherwise the
        // existing id is updated.
        if (fencing.fencingid == null) {
            basicParams = new SaveFencingParams(userkey, terminalid, location, fencingName, type, 3, 1, fencing.fencingcode);
        } else {
            basicParams = new UpdateFencingParams(userkey, terminalid, location, fencingName, type, 3, fencing.fencingid, 1);
        }
        return basicParams;
    }

    @Click(R.id.title_bar_right_iv)
    void clickRightBtn() {
        // Nothing is saved before the fence has a centre on the map.
        if (centerLatLng == null) {
            return;
        }
        showProgress();
        fencing_panel_view.getSilenceTime();
        BasicParams basicParams = getFencingParams();
        // The progress indicator is hidden on both outcomes; a network error only shows a toast
        // and keeps the user on this screen.
        networkModel.loadDataFromServer(new SocketRequest(basicParams, new NetworkListener<BasicResult>() {

            @Override
            public void onError(VolleyError error) {
                hideProgress();
                PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
            }

            @Override
            public void onSuccess(BasicResult response) {
                hideProgress();
                if (finishIntent != null) {
                    // Code 2 is the last fence of the chain, so the flow continues to
                    // `FamilyActivity` with the terminal ids.
                    if (fencing.fencingcode == 2) {
                        TerminallistResult.Terminal carrierSub = new TerminallistResult.Terminal();
                        carrierSub.terminalid = terminalid;
                        carrierSub.userterminalid = userterminalid;
                        Intent intent = new Intent(FencingEditActivity.this, FamilyActivity.class);
                        intent.putExtra("finishIntent", "setFamily");
                        intent.putExtra("terminal", carrierSub);
                        startActivity(intent);
                        finish();
                    } else {
                        // After the first fence, a fresh code-2 fence is prepared with a radius of
                        // 500, centered where the camera points now. It already has a center, so
                        // the next screen skips the watch request.
                        FencingListResult.Data data = new FencingListResult.Data();
                        data.fencingname = getString(R.string.fence_home);
                        data.fencingtype = 1;
                        data.radius = 500;
                        LatLng latLng = googleMap.getCameraPosition().target;
                        data.centerLat = latLng.latitude;
                        data.centerLng = latLng.longitude;
                        data.fencingcode = 2;

                        // The AndroidAnnotations-generated subclass must be started, because it is
                        // what injects the `@Extra` fields.
                        Intent intent = new Intent(FencingEditActivity.this, FencingEditActivity_.class);
                        intent.putExtra("terminalid", terminalid);
                        intent.putExtra("userterminalid", userterminalid);
                        intent.putExtra("fencing", data);
                        intent.putExtra("finishIntent", "setFamily");
                        // Animations are turned off on the intent and around `finish`, so that
                        // swapping one edit screen for the next looks like a single screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        overridePendingTransition(0, 0);
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                    }

                } else {
                    // Outside the setup flow, result code 10087 tells the caller that the fence
                    // was saved.
                    setResult(10087);
                    finish();
                }
            }
        }));
    }

    @Click(R.id.title_bar_left_iv)
    void clickLeftBtn() {
        // In the setup flow the back button and the back key are both ignored, so the user can
        // only move forward.
        if (finishIntent == null) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (finishIntent == null) {
            finish();
        }
    }

    /**
     * Measures the ground distance across the screen at pixel row 400 to get pixels per metre for
     * the overlay. For example, a 1080-pixel screen spanning 2160 m gives 0.5. It returns the zoom
     * value stored by the camera listener.
     */
    private float findBestZoom() {
        LatLng leftLatLng = googleMap.getProjection().fromScreenLocation(new Point(0, 400));
        LatLng rightLatLng = googleMap.getProjection().fromScreenLocation(new Point(windowWidth, 400));

        float distance = MapUtil.calculateLineDistance(leftLatLng.latitude, leftLatLng.longitude, rightLatLng.latitude, rightLatLng.longitude);
        float meterPx = windowWidth / distance;
        fencingView.setMeterPx(meterPx);

        return zoom;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Without either location permission the update is ignored and listening continues.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only one fix is needed, so updates stop after the first one.
        locationManager.removeUpdates(this);
        if (location == null) {
            // A fixed fallback coordinate is used when no location is supplied.
            centerLatLng = new LatLng(39.908156, 116.3974);
        } else {
            centerLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
        initFencingViews();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(centerLatLng, 15.0F);
        googleMap.moveCamera(cameraUpdate);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Names equal to the school or home fence strings are ignored and the text keeps its old
     * value.
     */
    private void showSetFencingNameDialog(final TextView textView) {
        MyEditDialog myEditDialog = new MyEditDialog(this, MyEditDialog.TYPE_FENCING_NAME, textView.getText().toString(), new TerminalInfoCallBack() {

            @Override
            public void inputOver(String nickname) {
                if (getString(R.string.fence_school).equals(nickname)) {
                    return;
                }
                if (getString(R.string.fence_home).equals(nickname)) {
                    return;
                }
                textView.setText(nickname);
            }
        });

        myEditDialog.show();
    }

    private void showSetSilenceTimeDialog(final TextView textView) {
        // The view's tag carries a time string that is passed to the picker along with the
        // displayed text.
        String time = (String) textView.getTag();
        MyDateTimePickerDialog3 dialog = new MyDateTimePickerDialog3(this, new MyDateTimePickerDialog3.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(String date) {
                textView.setText(date);
            }
        }, textView.getText().toString(), time);

        dialog.show();
    }

    @Click(R.id.change_map_type_btn)
    void changeMapType() {
        // The saved map style only selects which radio button starts checked; any other or missing
        // value checks 2D.
        UserDefault userDefault = new UserDefault(new AppDefault().getUserid());
        String mapUISettings = userDefault.getMapUISettings();
        int checkId;
        if ("3D".equals(mapUISettings)) {
            checkId = R.id.uisettings_3d_btn;
        } else if ("SATELLITE".equals(mapUISettings)) {
            checkId = R.id.uisettings_satellite_btn;
        } else {
            checkId = R.id.uisettings_2d_btn;
        }

        MapUiSettingsDialog mapUiSettingsDialog = new MapUiSettingsDialog(this, checkId, new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id keeps the default "2D" before the map type is applied.
                String mode = "2D";
                switch (checkedId) {
                    case R.id.uisettings_2d_btn:
                        mode = "2D";
                        break;
                    case R.id.uisettings_satellite_btn:
                        mode = "SATELLITE";
                        break;
                    case R.id.uisettings_3d_btn:
                        mode = "3D";
                        break;
                }
                MapUtil.changeMapType(googleMap, mode);
            }
        });
        mapUiSettingsDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending address lookup so that its reply cannot reach the panel after the
        // activity is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Injected by AndroidAnnotations; `onLocationChanged` uses it to stop updates after the first
     * fix.
     */
    @SystemService
    LocationManager locationManager;
    private GoogleApiClient googleApiClient;

    private boolean mLocationUpdateState;
    private Location mLastLocation;

    /**
     * Returning false keeps the map's default marker-click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
