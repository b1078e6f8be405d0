/*
 * Checks the map view plugin through the Engine harness. The view gets id 3, so its method channel
 * is flutter_amap_view_3. After each call, the test reads the map object's camera and markers
 * fields directly.
 */
package com.example.flutter_amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import example.Engine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlutterAmapPluginTest {
    @Test
    public void theMapViewMovesItsCameraAndKeepsOneMarkerWithARoundIcon() throws Exception {
        Engine engine = new Engine();
        engine.attach(FlutterAmapPlugin.class.getName());
        engine.run("view flutter_amap_view 3");
        AMap map = ((TextureMapView) engine.views.get(3).getView()).getMap();

        engine.run("call flutter_amap_view_3 setCenter {\"latitude\": 31.5, \"longitude\": 121.25}");
        assertEquals(31.5, map.camera.target.latitude, 0);
        // setCenter moves the camera target and also sets the zoom to 16.
        assertEquals(16f, map.camera.zoom, 0);
        engine.run("call flutter_amap_view_3 setCenter {\"latitude\": 31.5}");
        // Without a longitude the call answers INVALID_ARGUMENT, with null details.
        assertEquals("<< flutter_amap_view_3 setCenter error \"INVALID_ARGUMENT\" \"Latitude or longitude missing\" null",
                engine.last("<< flutter_amap_view_3"));

        engine.run("call flutter_amap_view_3 addMarker {\"latitude\": 1.0, \"longitude\": 2.0, \"title\": \"a\"}");
        engine.run("call flutter_amap_view_3 addMarker {\"latitude\": 3.0, \"longitude\": 4.0, \"title\": \"b\", "
                + "\"imageUrl\": \"file:example/scanner/qr.png\", \"width\": 40.0}");
        // The second marker's icon is loaded from a file URL, so the test waits before reading the
        // markers.
        engine.waitFor(300);
        // Only one marker is left after two addMarker calls: the second one replaced the first.
        assertEquals(1, map.markers.size());
        Marker marker = map.markers.get(0);
        assertEquals("b", marker.options.title);
        assertEquals(40, marker.icon.bitmap.getWidth());
        // The icon width follows the requested 40, and the height comes out as 150 for this image.
        assertEquals(150, marker.icon.bitmap.getHeight());

        // Start is (31.3, 121.5) and end is (31.2, 121.4). The bounds take southwest latitude 31.2
        // and northeast longitude 121.5.
        engine.run("call flutter_amap_view_3 zoomToSpan {\"startLat\": 31.3, \"startLng\": 121.5, \"endLat\": 31.2, \"endLng\": 121.4}");
        assertEquals(31.2, map.camera.bounds.southwest.latitude, 0);
        assertEquals(121.5, map.camera.bounds.northeast.longitude, 0);
        // A bounds camera has no target, so target is null after zoomToSpan.
        assertNull(map.camera.target);
    }
}
