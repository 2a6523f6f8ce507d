package com.selravan.kids.mvp.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.selravan.kids.R;

/**
 * The map marker icons, each made once and kept.
 */
public class BitmapHolder {
    private static BitmapDescriptor petTrackPoint;
    private static BitmapDescriptor locusPoint;
    private static BitmapDescriptor phonePoint;

    private BitmapHolder() {
    }

    /**
     * The watch's position pin (also the first and last point of a track).
     */
    public static synchronized BitmapDescriptor getPetTrackPoint() {
        if (petTrackPoint == null) petTrackPoint = BitmapDescriptorFactory.fromResource(R.drawable.map_pet_track_point);
        return petTrackPoint;
    }

    /**
     * A point inside a track.
     */
    public static synchronized BitmapDescriptor getLocusPoint() {
        if (locusPoint == null) locusPoint = BitmapDescriptorFactory.fromResource(R.drawable.map_locus_point);
        return locusPoint;
    }

    /**
     * The phone's own position.
     */
    public static synchronized BitmapDescriptor getPhonePoint() {
        if (phonePoint == null) phonePoint = BitmapDescriptorFactory.fromResource(R.drawable.map_phone_point);
        return phonePoint;
    }
}
