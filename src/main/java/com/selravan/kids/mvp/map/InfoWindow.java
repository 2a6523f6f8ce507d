/*
 * Draws a custom info panel over the GoogleMap inside the activity's info window container. It
 * fills the panel from either a track point or a live location and places it above that point's
 * screen projection. init must run first, because every other method reads the views it stores in
 * holder. The shown LatLng is kept as the panel's view tag, so update can reposition the panel
 * after the map moves and the navigate button can read its target. lastIsCircle records whether
 * the last shown point used the smaller circle offset, and update keeps using that offset while
 * the panel stays visible.
 */
package com.selravan.kids.mvp.map;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.activities.GMapActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.LocusResult;
import com.selravan.kids.video.Logger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import common.utils.DensityUtil;
import common.utils.NetUtil;
import common.utils.PromptUtil;
import common.utils.ScreenUtils;

import java.util.Locale;

public class InfoWindow {
    /**
     * Holds the inflated child views so show and update do not repeat findViewById.
     */
    static class ViewHolder {
        public View infoWindow;
        public ImageView satellite_iv;
        public TextView name_tv;
        public TextView address_tv;
        public TextView date_tv;
        public TextView battery_tv;
        public ImageView battery_iv;
        public View poweroff_tv;
        public View navigate_view ;
    }
    /**
     * Pixel offsets converted once from dp: diffX (106dp) is subtracted from the point's x, while
     * defaultDiffY (45dp, pin) and circleDiffY (10dp, circle) are the gaps left above the point.
     */
    private final int diffX;
    private int defaultDiffY;
    private int circleDiffY;
    private ViewHolder holder;
    private GMapActivity context;
    private String terminalName;
    /**
     * Set only when the panel is shown and cleared by hide. It tells update which vertical gap to
     * reuse.
     */
    private boolean lastIsCircle;

	AppDefault appDefault = new AppDefault();
    public Locale locale;  //获取当局语言环境

    public InfoWindow(GMapActivity context, String terminalName) {
        this.context = context;
        this.terminalName = terminalName;
        defaultDiffY = DensityUtil.dip2px(context, 45);
        circleDiffY = DensityUtil.dip2px(context, 10);
        diffX = DensityUtil.dip2px(context, 106);
    }

    /**
     * Inflates the panel at 230 by 140 dp and adds it to the activity container. Call once before
     * show.
     */
    public void init() {
        holder = new ViewHolder();
        View infoWindow = View.inflate(context, R.layout.reai_info_window, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DensityUtil.dip2px(context, 230),
                DensityUtil.dip2px(context, 140));
        context.getInfowindowContener().addView(infoWindow, params);
        holder.infoWindow = infoWindow;
        holder.satellite_iv = (ImageView) infoWindow.findViewById(R.id.infowindow_satellite_iv);
        holder.name_tv = (TextView) infoWindow.findViewById(R.id.infowindow_name_tv);
        holder.address_tv = (TextView) infoWindow.findViewById(R.id.infowindow_address_tv);
        holder.date_tv = (TextView) infoWindow.findViewById(R.id.infowindow_date_tv);
        holder.battery_tv = (TextView) infoWindow.findViewById(R.id.infowindow_battery_tv);
        holder.battery_iv = (ImageView) infoWindow.findViewById(R.id.infowindow_battery_iv);
        holder.poweroff_tv = infoWindow.findViewById(R.id.poweroff_tv);
        holder.navigate_view = infoWindow.findViewById(R.id.navigate_view);
        holder.navigate_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the LatLng set by the last show. Navigation needs a network,
                // otherwise a toast appears instead.
                LatLng target = (LatLng) holder.infoWindow.getTag();
                if(NetUtil.checkNet(context)) {
                    context.startNavigation(target, terminalName);
                } else {
                    PromptUtil.toast(context,"当前网络不可用，请检查网络设置");
                }
            }
        });
    }

    /**
     * For a track point the address comes from the data, or, when empty, is fetched by the
     * activity into the TextView. Power-off is always hidden. The pin gap is used only for the
     * first or last point (pre or next null), and the circle gap for the others.
     */
    public void show(LocusResult.Data locus, GoogleMap map, View contenerView) {
        holder.name_tv.setText(terminalName);
        if (!TextUtils.isEmpty(locus.address)) {
            holder.address_tv.setText(locus.address);
        } else {
            holder.address_tv.setText("");
            context.getAddress(locus, holder.address_tv);
        }
        setDate(holder.date_tv, locus.dateTime);
        setBattery(holder.battery_iv, holder.battery_tv, locus.battery, locus.batteryBar);
        setPositionType(holder.satellite_iv, locus.positiontype);
        holder.infoWindow.setTag(locus.latlng);
        setIsPowerOff(false);

        updateInfoWindow(locus.latlng, true, locus.next == null || locus.pre == null, map, contenerView);
    }

    /**
     * For a live location, the power-off view appears when status is 2, and the pin gap is always
     * used.
     */
    public void show(LocationResult.Data locationResult, GoogleMap map, View contenerView) {
        holder.name_tv.setText(terminalName);
        if (!TextUtils.isEmpty(locationResult.address)) {
            holder.address_tv.setText(locationResult.address);
        } else {
            holder.address_tv.setText("");
            context.getAddress(locationResult, holder.address_tv);
        }
        setDate(holder.date_tv, locationResult.datetime);
        setBattery(holder.battery_iv, holder.battery_tv, locationResult.battery,locationResult.batteryBar);
        setPositionType(holder.satellite_iv, locationResult.positiontype);
        holder.infoWindow.setTag(locationResult.latlng);
        setIsPowerOff(locationResult.status == 2);

        updateInfoWindow(locationResult.latlng, true, true, map, contenerView);
    }

    /**
     * Repositions the panel without animating it, and only while it is visible.
     */
    public void update(GoogleMap map, View contenerView) {
        if (isShowing()) {
            updateInfoWindow(
                    (LatLng) holder.infoWindow.getTag(),
                    false,
                    true ,map, contenerView);
        }
    }

    /**
     * If the projection throws or returns null, the panel is not moved. The panel's bottom edge
     * ends up a fixed gap above the point. For example, with point.y 800, a 90px gap and a 280px
     * height, translationY is 430.
     */
    private void updateInfoWindow(LatLng latlng, boolean show, boolean isLocationPin, GoogleMap map, View contenerView) {
        Point point = null;
        try {
            point = map.getProjection().toScreenLocation(latlng);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (point == null) {
            return;
        }

        // The pin gap applies when the point is a pin and either the panel is being shown or the
        // previous show was not a circle. An update after a circle show therefore keeps the 10dp
        // gap.
        if (isLocationPin && (!lastIsCircle || show)) {
            holder.infoWindow.setTranslationY(point.y - defaultDiffY - holder.infoWindow.getHeight());
            Logger.i("setTranslationY222="+(point.y - defaultDiffY - holder.infoWindow.getHeight()));
        } else {
            holder.infoWindow.setTranslationY(point.y - circleDiffY - holder.infoWindow.getHeight());
            Logger.i("setTranslationY111="+(point.y - circleDiffY - holder.infoWindow.getHeight()));
        }

		// The locale is read again on every reposition. For Arabic the panel is shifted a further
		// 36% of the screen width left, for example 388.8px on a 1080px screen.
		locale = appDefault.getLanguageLocale();
		String language = locale.getLanguage();
		Logger.i(language);
		if(language.equals("ar")){
			holder.infoWindow.setTranslationX(point.x - diffX - (float)(ScreenUtils.getScreenWidth(context)*0.36));
		    Logger.i("setTranslationX222="+(point.x - diffX - (float)(ScreenUtils.getScreenWidth(context)*0.36)));
		}else{
			holder.infoWindow.setTranslationX(point.x - diffX);
			Logger.i("setTranslationX111="+(point.x - diffX));
		}

        Logger.i(ScreenUtils.getScreenWidth(context));
        Logger.i(ScreenUtils.getScreenHeight(context));
        Logger.i("width="+holder.infoWindow.getWidth());
        Logger.i("height="+holder.infoWindow.getHeight());

        Logger.i(point.x);
        Logger.i(point.y);

        // Only the show paths change visibility and lastIsCircle, and they fade and scale the
        // panel to full over 400ms.
        if (show) {
            lastIsCircle = !isLocationPin;
            holder.infoWindow.setVisibility(View.VISIBLE);
            holder.infoWindow.animate().alpha(1).alphaBy(0).
                    scaleX(1).scaleXBy(0).scaleY(1).scaleYBy(0).
                    setDuration(400).start();
        }
    }

    /**
     * Uses INVISIBLE, so the panel keeps its layout, and resets lastIsCircle for the next show.
     */
    public void hide(boolean hideMenu) {
        if (isShowing()) {
            holder.infoWindow.setVisibility(View.INVISIBLE);
            lastIsCircle = false;
        }
    }

    /**
     * Expects 14 digits. Each insert index counts the characters already added, so 14 falls
     * between hour and minute, and the final delete drops the seconds.
     */
    private void setDate(TextView tv, String date) {
        // yyyyMMddHHmmss --> yyyy-MM-dd  HH:mm
        StringBuilder sb = new StringBuilder(date);
        sb.insert(4,"-").insert(7,"-").insert(10,"  ").insert(14,":");
        sb.delete(sb.length()-2,sb.length());
        tv.setText(sb.toString());
    }

    /**
     * Text and tag are set to the percentage. A positive batteryBar picks the icon directly: 1 to
     * 4 map to battery_0 to battery_3, and anything higher maps to battery_4. Otherwise the
     * percentage decides, so for example 60 gives battery_3 and 40 gives battery_1.
     */
    public static void setBattery(ImageView iv,TextView tv, int battery, int batteryBar) {
        tv.setText(battery+"%");
        tv.setTag(battery+"%");
        //是否存在电池条项
        if (batteryBar > 0) {
            switch (batteryBar) {
                case 1:
                    iv.setBackgroundResource(R.drawable.battery_0);
                    break;
                case 2:
                    iv.setBackgroundResource(R.drawable.battery_1);
                    break;
                case 3:
                    iv.setBackgroundResource(R.drawable.battery_2);
                    break;
                case 4:
                    iv.setBackgroundResource(R.drawable.battery_3);
                    break;
                default:
                    iv.setBackgroundResource(R.drawable.battery_4);
                    break;
            }
        } else {
            //根据电池电量判断电池条
            if (battery >= 79) {
                iv.setBackgroundResource(R.drawable.battery_4);
            } else if (battery >= 56) {
                iv.setBackgroundResource(R.drawable.battery_3);
            } else if (battery >= 42) {
                iv.setBackgroundResource(R.drawable.battery_2);
            } else if (battery >= 35) {
                iv.setBackgroundResource(R.drawable.battery_1);
            } else {
                iv.setBackgroundResource(R.drawable.battery_0);
            }
        }
    }

    /**
     * A positiontype other than 1, 2 or 3 leaves the previous icon and tag in place.
     */
    private void setPositionType(ImageView iv, int positiontype) {
        switch (positiontype) {
            case 1:
                iv.setImageResource(R.drawable.showinfo_satellite_image);
                iv.setTag(context.getString(R.string.gps_location));
                break;
            case 2:
                iv.setImageResource(R.drawable.showinfo_tracksign_image);
                iv.setTag(context.getString(R.string.base_station_location));
                break;
            case 3:
                iv.setImageResource(R.drawable.infowindow_positiontype_wifi);
                iv.setTag(context.getString(R.string.wifi_location));
                break;
        }
    }

    /**
     * Visible means VISIBLE only. After hide sets INVISIBLE, update and updateTimeStr do nothing.
     */
    public boolean isShowing() {
        return holder.infoWindow.getVisibility() == View.VISIBLE;
    }

    /**
     * Refreshes only the date line, and only while the panel is shown.
     */
    public void updateTimeStr(String timeStr) {
        if (isShowing()) {
            setDate(holder.date_tv, timeStr);
        }
    }

    //设置是否显示关机按钮
    public void setIsPowerOff(boolean isPowerOff) {
        // INVISIBLE rather than GONE keeps the panel layout stable.
        holder.poweroff_tv.setVisibility(isPowerOff ? View.VISIBLE : View.INVISIBLE);
    }
}
