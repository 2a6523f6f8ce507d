// Stand-in for Google Play services maps' CameraUpdateFactory (the Play services map renderer is absent here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, clamp(zoom), current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(current.target, clamp(zoom), current.tilt, current.bearing);
            }
        });
    }

    /**
     * Centres the box and takes the largest zoom at which it fits inside the view less padding
     * (px) on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // Unlike the real update, which throws IllegalStateException when the map has not been
        // laid out yet and gives a camera with tilt and bearing 0, this one falls back to the
        // screen size through GoogleMap and keeps the current tilt and bearing.
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                LatLng centre = new LatLng(Projection.latitudeOf((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);
                double availableWidth = Math.max(1, width - 2 * padding);
                double availableHeight = Math.max(1, height - 2 * padding);
                double spanX = east - west;
                double spanY = south - north;
                float zoom = MAX_ZOOM;
                if (spanX > 0 || spanY > 0) {
                    double scale = Math.min(spanX > 0 ? availableWidth / spanX : Double.MAX_VALUE,
                            spanY > 0 ? availableHeight / spanY : Double.MAX_VALUE);
                    zoom = (float) (Math.log(scale / (256.0 * density)) / Math.log(2));
                }
                return new CameraPosition(centre, clamp(zoom), current.tilt, current.bearing);
            }
        });
    }

    static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
