/* Stand-in for the AMap SDK (a map renderer, not served here): it keeps the camera, markers and settings and draws nothing. */
package com.amap.api.maps.model;

public final class MarkerOptions {
    public LatLng position;
    public String title;
    public boolean draggable;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
