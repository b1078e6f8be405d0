/* Stand-in for the AMap SDK (a map renderer, not served here): it keeps the camera, markers and settings and draws nothing. */
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
