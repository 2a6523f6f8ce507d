package com.selravan.kids.mvp.map;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.network.socket.response.LocationResult;
import com.selravan.kids.network.socket.response.LocusResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Drawing on the map and the geometry the map screens share. Positions from the server are
 * micro-degrees (degrees times one million).
 */
public class MapUtil {
    /**
     * z-index of the next track marker; each one drawn takes the next value, so later points lie
     * on top. GMapActivity resets it to 2 when it clears the map.
     */
    public static int OTHER_POINT_Z_INDEX = 2;

    private static final float LOCATION_Z_INDEX = 1000f;
    private static final float PHONE_Z_INDEX = 1001f;
    private static final int LOCUS_COLOR = 0xff2196f3;
    private static final int FENCE_STROKE_COLOR = 0xffff7043;
    private static final int FENCE_FILL_COLOR = 0x33ff7043;
    private static final double EARTH_RADIUS_M = 6371008.8;

    private MapUtil() {
    }

    /**
     * Flat, north-up map in the type the user chose last ("2D", "3D" or "SATELLITE").
     */
    public static void setupMap(GoogleMap googleMap) {
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        googleMap.setMapType(mapType(new UserDefault(new AppDefault().getUserid()).getMapUISettings()));
    }

    /**
     * Applies the map type and keeps it as the user's choice.
     */
    public static void changeMapType(GoogleMap googleMap, String uiSetting) {
        googleMap.setMapType(mapType(uiSetting));
        new UserDefault(new AppDefault().getUserid()).setMapUISettings(uiSetting);
    }

    private static int mapType(String uiSetting) {
        if ("SATELLITE".equals(uiSetting)) return GoogleMap.MAP_TYPE_SATELLITE;
        if ("3D".equals(uiSetting)) return GoogleMap.MAP_TYPE_TERRAIN;
        return GoogleMap.MAP_TYPE_NORMAL;
    }

    /**
     * Draws each fence: type 1 is a circle "latE6,lngE6,radius", any other type a polygon
     * "latE6,lngE6;latE6,lngE6;...". A fence whose description cannot be read is skipped.
     */
    public static void showFencings(GoogleMap googleMap, List<FencingListResult.Data> fencings) {
        for (FencingListResult.Data fencing : fencings) {
            if (fencing.fencingdesc == null) continue;
            try {
                if (fencing.fencingtype == 1) {
                    String[] parts = fencing.fencingdesc.split(",");
                    googleMap.addCircle(new CircleOptions()
                            .center(new LatLng(Double.parseDouble(parts[0]) / 1e6, Double.parseDouble(parts[1]) / 1e6))
                            .radius(Double.parseDouble(parts[2]))
                            .strokeWidth(3f)
                            .strokeColor(FENCE_STROKE_COLOR)
                            .fillColor(FENCE_FILL_COLOR));
                } else {
                    PolygonOptions options = new PolygonOptions().strokeWidth(3f)
                            .strokeColor(FENCE_STROKE_COLOR).fillColor(FENCE_FILL_COLOR);
                    for (String point : fencing.fencingdesc.split(";")) {
                        options.add(LatLng(point));
                    }
                    googleMap.addPolygon(options);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets latlng, pre, next and isDummy of each track point. A point without coordinates (0) is
     * a dummy: it gets no marker and takes the position of the nearest real point before it (or
     * after it), so the camera can still go there.
     */
    public static void processLocusData(List<LocusResult.Data> locusData) {
        int size = locusData.size();
        LatLng last = null;
        for (int i = 0; i < size; i++) {
            LocusResult.Data data = locusData.get(i);
            data.pre = i > 0 ? locusData.get(i - 1) : null;
            data.next = i < size - 1 ? locusData.get(i + 1) : null;
            data.isDummy = data.googleLat == 0 || data.googleLng == 0;
            if (!data.isDummy) {
                data.latlng = new LatLng(data.googleLat / 1e6, data.googleLng / 1e6);
                last = data.latlng;
            } else {
                data.latlng = last;
            }
        }
        LatLng next = null;
        for (int i = size - 1; i >= 0; i--) {
            LocusResult.Data data = locusData.get(i);
            if (!data.isDummy) next = data.latlng;
            else if (data.latlng == null) data.latlng = next != null ? next : new LatLng(0, 0);
        }
    }

    /**
     * Draws one track point: the pin at the first and last point, a dot between, and with isLine a
     * line from the previous real point. The camera follows a point that is outside mapView.
     * Returns null (and draws nothing) for a dummy point.
     */
    public static Marker showLocus(GoogleMap googleMap, LocusResult.Data data, boolean isLine, View mapView, int lineWidth) {
        if (data.isDummy) return null;
        boolean end = data.pre == null || data.next == null;
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(data.latlng)
                .anchor(0.5f, end ? 1f : 0.5f)
                .icon(end ? BitmapHolder.getPetTrackPoint() : BitmapHolder.getLocusPoint())
                .zIndex(OTHER_POINT_Z_INDEX++));
        if (isLine) {
            LocusResult.Data previous = data.pre;
            while (previous != null && previous.isDummy) previous = previous.pre;
            if (previous != null) {
                googleMap.addPolyline(new PolylineOptions().add(previous.latlng, data.latlng).width(lineWidth).color(LOCUS_COLOR));
            }
        }
        if (mapView != null) {
            Point point = googleMap.getProjection().toScreenLocation(data.latlng);
            if (point.x < 0 || point.y < 0 || point.x > mapView.getWidth() || point.y > mapView.getHeight()) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(data.latlng));
            }
        }
        return marker;
    }

    /**
     * Draws the watch's position pin and sets data.latlng. A fresh fix also centres the camera on
     * it.
     */
    public static Marker showLocation(GoogleMap googleMap, LocationResult.Data data, boolean fresh) {
        data.latlng = new LatLng(data.googleLat / 1e6, data.googleLng / 1e6);
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(data.latlng)
                .anchor(0.5f, 1f)
                .icon(BitmapHolder.getPetTrackPoint())
                .zIndex(LOCATION_Z_INDEX));
        if (fresh) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(data.latlng));
        }
        return marker;
    }

    /**
     * Draws the phone's position.
     */
    public static Marker showPhoneLocation(GoogleMap googleMap, LatLng latLng) {
        return googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapHolder.getPhonePoint())
                .zIndex(PHONE_Z_INDEX));
    }

    /**
     * "latE6,lngE6" (micro-degrees) to a position.
     */
    public static LatLng LatLng(String point) {
        String[] parts = point.split(",");
        return new LatLng(Double.parseDouble(parts[0].trim()) / 1e6, Double.parseDouble(parts[1].trim()) / 1e6);
    }

    /**
     * Great-circle distance in metres.
     */
    public static float calculateLineDistance(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = phi2 - phi1;
        double dLambda = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        return (float) (2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a))));
    }

    /**
     * The time to show for the watch's last fix: the watch's current time (yyyyMMddHHmmss) when
     * the reply carries one, else the phone's.
     */
    public static String getDateTime(String terminalid, String curdatetime) {
        if (curdatetime != null && curdatetime.length() >= 12) return curdatetime;
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
