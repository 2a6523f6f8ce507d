// Stand-in for Google Play services maps' MapFragment (the Play services map renderer is absent here).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.Shape;

import java.util.List;

/**
 * A platform Fragment whose view is a plain canvas: a background by map type, then the map's
 * shapes and markers placed by its Projection. A tap goes to GoogleMap's marker or map listener.
 * getMapAsync answers on the main thread after the current task, as the real fragment does.
 */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCanvas view = new MapCanvas(inflater.getContext(), map);
        map.setView(view);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    static final class MapCanvas extends View implements GoogleMap.MarkerHitTest {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int defaultIconSize;
        private int tapX = -1;
        private int tapY = -1;

        MapCanvas(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            defaultIconSize = (int) (24 * context.getResources().getDisplayMetrics().density);
            setClickable(true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only the lifting of a finger is read, so a drag also ends as a tap, and there is no
            // pan, zoom or other gesture such as the real map offers.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tapX = (int) event.getX();
                tapY = (int) event.getY();
                performClick();
            }
            return true;
        }

        /** A click without a touch (e.g. from a test) taps the centre of the view. */
        @Override
        public boolean performClick() {
            boolean handled = super.performClick();
            int x = tapX < 0 ? getWidth() / 2 : tapX;
            int y = tapY < 0 ? getHeight() / 2 : tapY;
            tapX = tapY = -1;
            map.tap(x, y, this);
            return handled;
        }

        @Override
        public boolean hits(Marker marker, Point anchorPoint, int x, int y) {
            return iconRect(marker, anchorPoint).contains(x, y);
        }

        private Rect iconRect(Marker marker, Point p) {
            // Every marker gets this fixed square of 24 dp for both its hit box and its drawing,
            // whatever its icon; the real map uses the icon's own size.
            int w = defaultIconSize, h = defaultIconSize;
            int left = p.x - (int) (marker.getAnchorU() * w);
            int top = p.y - (int) (marker.getAnchorV() * h);
            return new Rect(left, top, left + w, top + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int type = map.getMapType();
            canvas.drawColor(type == GoogleMap.MAP_TYPE_SATELLITE || type == GoogleMap.MAP_TYPE_HYBRID ? 0xff4a5d3a
                    : type == GoogleMap.MAP_TYPE_TERRAIN ? 0xffd8dcc0 : 0xffe8e4dc);
            Projection projection = map.getProjection();
            List<Shape> shapes = map.getShapes();
            for (Shape shape : shapes) {
                if (shape instanceof Circle) {
                    Circle circle = (Circle) shape;
                    Point c = projection.toScreenLocation(circle.getCenter());
                    // radius in metres to pixels at the circle's latitude
                    LatLng east = new LatLng(circle.getCenter().latitude,
                            circle.getCenter().longitude + circle.getRadius() / (111320.0 * Math.cos(Math.toRadians(circle.getCenter().latitude))));
                    // The radius is measured to one point due east at 111320 m per degree of
                    // longitude at the equator, so at latitude 60 a 1000 m radius adds about 0.018
                    // degrees; the real map draws a true circle on the earth's surface instead.
                    float r = Math.abs(projection.toScreenLocation(east).x - c.x);
                    fill(circle.getFillColor());
                    canvas.drawCircle(c.x, c.y, r, paint);
                    stroke(circle.getStrokeColor(), 2);
                    canvas.drawCircle(c.x, c.y, r, paint);
                } else if (shape instanceof Polygon) {
                    Polygon polygon = (Polygon) shape;
                    Path path = path(projection, polygon.getPoints(), true);
                    fill(polygon.getFillColor());
                    canvas.drawPath(path, paint);
                    stroke(polygon.getStrokeColor(), 2);
                    canvas.drawPath(path, paint);
                } else if (shape instanceof Polyline) {
                    Polyline line = (Polyline) shape;
                    stroke(line.getColor(), line.getWidth());
                    canvas.drawPath(path(projection, line.getPoints(), false), paint);
                }
            }
            // Markers always go on top, and the other overlays are drawn in the order added; the
            // real map also keeps markers on top but orders circles, polygons and polylines by
            // their z-index.
            for (Shape shape : shapes) {
                if (!(shape instanceof Marker) || !((Marker) shape).isVisible()) continue;
                Marker marker = (Marker) shape;
                Point p = projection.toScreenLocation(marker.getPosition());
                Rect rect = iconRect(marker, p);
                BitmapDescriptor icon = marker.getIcon();
                Drawable drawable = null;
                // Only an icon with a non-zero resource id is drawn; a null icon, or one with id
                // 0, shows as a red dot rather than the real map's pin or bitmap.
                if (icon != null && icon.getResourceId() != 0) {
                    drawable = getContext().getResources().getDrawable(icon.getResourceId());
                }
                if (drawable != null) {
                    drawable.setBounds(rect);
                    drawable.draw(canvas);
                } else {
                    fill(0xffd32f2f);
                    canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2f, paint);
                }
            }
        }

        private Path path(Projection projection, List<LatLng> points, boolean close) {
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                Point p = projection.toScreenLocation(points.get(i));
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            if (close) path.close();
            return path;
        }

        private void fill(int color) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }

        private void stroke(int color, float width) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setColor(color);
        }
    }
}
