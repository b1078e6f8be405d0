/*
 * Builds a mutable map with the keys "latitude" and "longitude" holding the given coordinates as
 * boxed doubles.
 */
package com.jieli.bluetooth.bean.device.alarm;

import java.util.HashMap;
import java.util.Map;

/** The shrunk helper that builds the location reply, with only the member AudioPlugin calls. */
public final class a {
    private a() {}

    public static Map<String, Object> locationMap(double latitude, double longitude) {
        Map<String, Object> location = new HashMap<>();
        location.put("latitude", latitude);
        location.put("longitude", longitude);
        return location;
    }
}
