/* Stand-in for the AMap SDK (a map renderer, not served here): it keeps the camera, markers and settings and draws nothing. */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** A marker icon: a bitmap, or the default pin in a hue when bitmap is null. */
public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
