// Stand-in for Google Play services maps' BitmapDescriptor (the Play services map renderer is absent here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * An icon: a bitmap, or a drawable resource id (0 when made from a bitmap).
 */
public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }
}
