/*
 * Tests the map helpers against a GoogleMap created in Robolectric. It checks that fence
 * descriptions become circles and polygons and that coordinate strings in millionths of a degree
 * become LatLng values. It also checks straight-line distance and that processLocusData links
 * track points and fills in positions for points without a fix. It then checks that showLocus
 * draws those points as markers joined by one polyline. The tests that draw take their map from
 * newMap.
 */
package com.selravan.kids.mvp.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.Shape;
import com.selravan.kids.AppTestBase;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.network.socket.response.LocusResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MapUtilTest extends AppTestBase {

    /**
     * getMapAsync hands its map to a callback posted on the main looper; idling the looper runs
     * that callback, and the one-element array lets the lambda pass the map out. If the callback
     * has not run, null is returned.
     */
    private static GoogleMap newMap() {
        GoogleMap[] map = new GoogleMap[1];
        new MapFragment().getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /**
     * In the test below, type 1 is read as a circle "lat,lng,radius" and type 2 as a polygon whose
     * corners are "lat,lng" pairs separated by ";".
     */
    private static FencingListResult.Data fence(int type, String desc) {
        FencingListResult.Data f = new FencingListResult.Data();
        f.fencingtype = type;
        f.fencingdesc = desc;
        return f;
    }

    @Test
    public void fenceTextFormatsReadForTheMap() {
        GoogleMap map = newMap();
        MapUtil.showFencings(map, Arrays.asList(
                fence(1, "22543099,114057868,300"),
                fence(2, "22541000,114051000;22539400,114051000;22539400,114049200;22541000,114049200"),
                fence(1, "22543099,114057868"))); // no radius: skipped
        // Shapes come back in the order the fences were given, so index 0 is the circle and index
        // 1 the polygon.
        List<Shape> shapes = map.getShapes();
        assertEquals(2, shapes.size());
        Circle circle = (Circle) shapes.get(0);
        // The integers are millionths of a degree: 22543099 becomes 22.543099 and 114057868
        // becomes 114.057868.
        assertEquals(new LatLng(22.543099, 114.057868), circle.getCenter());
        assertEquals(300, circle.getRadius(), 0);
        List<LatLng> corners = ((Polygon) shapes.get(1)).getPoints();
        assertEquals(4, corners.size());
        // The third corner "22539400,114049200" traces to 22.5394, 114.0492.
        assertEquals(new LatLng(22.5394, 114.0492), corners.get(2));
    }

    @Test
    public void microDegreesAndDistance() {
        // The leading space and the space after the comma must not stop the parse.
        LatLng p = MapUtil.LatLng(" 22543099, 114057868");
        assertEquals(22.543099, p.latitude, 1e-12);
        assertEquals(114.057868, p.longitude, 1e-12);
        // one thousandth of a degree of latitude is about 111 m, of longitude there about 103 m
        assertEquals(111.2, MapUtil.calculateLineDistance(22.5, 114, 22.501, 114), 0.1);
        // A degree of longitude shrinks with the cosine of the latitude: 111.2 × cos 22.5° ≈ 111.2
        // × 0.924 ≈ 102.7.
        assertEquals(102.7, MapUtil.calculateLineDistance(22.5, 114, 22.5, 114.001), 0.1);
    }

    /**
     * Only the Google coordinates are set, in millionths of a degree; 0,0 stands for a point
     * without a fix.
     */
    private static LocusResult.Data point(double latE6, double lngE6) {
        LocusResult.Data d = new LocusResult.Data();
        d.googleLat = latE6;
        d.googleLng = lngE6;
        return d;
    }

    @Test
    public void trackProcessingLinksPointsAndPlacesThoseWithoutCoordinates() {
        // Order matters: lead comes before any fix, a has one, gap falls between fixes, and b has
        // one.
        LocusResult.Data lead = point(0, 0), a = point(22540210, 114050120), gap = point(0, 0), b = point(22541500, 114053300);
        List<LocusResult.Data> track = Arrays.asList(lead, a, gap, b);
        MapUtil.processLocusData(track);
        assertNull(lead.pre);
        // Links run between neighbours in list order, dummies included, so b points back to gap
        // and not to a.
        assertSame(gap, b.pre);
        assertSame(b, gap.next);
        assertNull(b.next);
        assertTrue(lead.isDummy && gap.isDummy);
        assertEquals(new LatLng(22.54021, 114.05012), a.latlng);
        assertEquals(a.latlng, lead.latlng); // before the first fix: the next one
        assertEquals(a.latlng, gap.latlng);  // in a gap: the one before

        GoogleMap map = newMap();
        // A dummy point draws nothing and returns null instead of a marker.
        assertNull(MapUtil.showLocus(map, gap, true, null, 5));
        Marker first = MapUtil.showLocus(map, a, true, null, 5);
        MapUtil.showLocus(map, b, true, null, 5);
        // Two real points drawn one after the other give a single polyline.
        assertEquals(1, map.getShapes().stream().filter(s -> s instanceof Polyline).count());
        Polyline line = (Polyline) map.getShapes().stream().filter(s -> s instanceof Polyline).findFirst().get();
        assertEquals(Arrays.asList(a.latlng, b.latlng), line.getPoints()); // over the gap
        // The marker drawn later gets a higher z-index, so it sits on top of the earlier one.
        assertTrue(first.getZIndex() < map.getMarkers().get(1).getZIndex());
    }
}
