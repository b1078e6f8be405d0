/* Stand-in for the AMap SDK (a map renderer, not served here): it keeps the camera, markers and settings and draws nothing. */
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControls = true, scaleControls = true, myLocationButton, compass;

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isScaleControlsEnabled() {
        return scaleControls;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
