// Stand-in for Google Play services maps' BitmapDescriptor (the Play services map renderer is absent here).
package com.google.android.gms.maps.model;

/**
 * An icon: a drawable resource id.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
