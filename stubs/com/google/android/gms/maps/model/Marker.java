// Stand-in for Google Play services maps' Marker (the Play services map renderer is absent here).
package com.google.android.gms.maps.model;

/**
 * A marker kept by the stand-in GoogleMap. Markers compare by identity, as real ones do.
 */
public final class Marker extends Shape {
    private LatLng position;
    private boolean visible = true;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;

    public Marker(MarkerOptions options, Shape.Owner owner) {
        super(owner);
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }
}
