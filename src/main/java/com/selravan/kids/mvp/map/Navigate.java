package com.selravan.kids.mvp.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selravan.kids.R;
import com.google.android.gms.maps.model.LatLng;

import common.utils.PromptUtil;

/**
 * Hands a destination to a navigation or map app installed on the phone.
 */
public class Navigate {
    private final Activity activity;

    public Navigate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens a "geo:" intent for the point; without an app that takes it, a toast tells so. A null
     * point (nothing shown yet) does nothing.
     */
    public void start(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, geoUri(latLng));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            PromptUtil.toast(activity, R.string.no_navigation_app);
        }
    }

    /**
     * geo:lat,lng?q=lat,lng (the q part puts a pin on the point).
     */
    public static Uri geoUri(LatLng latLng) {
        String point = latLng.latitude + "," + latLng.longitude;
        return Uri.parse("geo:" + point + "?q=" + point);
    }
}
