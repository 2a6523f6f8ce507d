// Stand-in for Google Play services maps' GoogleMap (the Play services map renderer is absent here).
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, the overlays (in the order added) and the listeners, and draws nothing itself:
 * MapFragment's view paints what this map holds. Camera-change listeners are told after the move,
 * on the main thread, as the real map does.
 */
public final class GoogleMap implements Shape.Owner {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    private final List<Shape> shapes = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private View view;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    /**
     * This private listener is only stored: GoogleMap never calls it, so marker drags are not
     * reported, while the real map reports drags of draggable markers to it.
     */
    private OnMarkerDragListener onMarkerDragListener;
    private OnCameraChangeListener onCameraChangeListener;
    private boolean cameraChangePending;

    GoogleMap() {
    }

    void setView(View view) {
        this.view = view;
    }

    public void clear() {
        shapes.clear();
        shapeChanged();
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options, this));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options, this));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options, this));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options, this));
    }

    private <T extends Shape> T add(T shape) {
        shapes.add(shape);
        shapeChanged();
        return shape;
    }

    /** Every overlay now on the map, in the order added. */
    public List<Shape> getShapes() {
        // Not part of the real GoogleMap; it gives a new list, so adding or clearing shapes later
        // does not change what the caller holds.
        return new ArrayList<>(shapes);
    }

    /** The markers now on the map, in the order added. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Shape shape : shapes) {
            if (shape instanceof Marker) markers.add((Marker) shape);
        }
        return markers;
    }

    @Override
    public void shapeChanged() {
        if (view != null) view.postInvalidate();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.change.apply(camera, width(), height(), density());
        boolean changed = next.zoom != camera.zoom || !next.target.equals(camera.target);
        camera = next;
        shapeChanged();
        if (changed && !cameraChangePending) {
            cameraChangePending = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cameraChangePending = false;
                    if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
                }
            });
        }
    }

    /** No animation here: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        shapeChanged();
    }

    public int getMapType() {
        return mapType;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * A tap at a view point: the top-most visible marker under it goes to the marker listener (a
     * false answer, or no listener, centres the camera on it); otherwise the map listener gets the
     * point's position.
     */
    void tap(int x, int y, MarkerHitTest hitTest) {
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Shape shape = shapes.get(i);
            if (!(shape instanceof Marker)) continue;
            Marker marker = (Marker) shape;
            if (!marker.isVisible() || !hitTest.hits(marker, getProjection().toScreenLocation(marker.getPosition()), x, y)) {
                continue;
            }
            // A false answer or no listener only centres the camera here; the real map then also
            // opens the marker's info window.
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
            return;
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    interface MarkerHitTest {
        boolean hits(Marker marker, Point anchorPoint, int x, int y);
    }

    /** The view's size, or the screen's while the view is not laid out yet. */
    private int width() {
        if (view != null && view.getWidth() > 0) return view.getWidth();
        return metrics().widthPixels;
    }

    private int height() {
        if (view != null && view.getHeight() > 0) return view.getHeight();
        return metrics().heightPixels;
    }

    private float density() {
        return metrics().density;
    }

    private DisplayMetrics metrics() {
        return view != null ? view.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
