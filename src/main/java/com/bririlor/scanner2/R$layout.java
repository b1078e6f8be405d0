package com.bririlor.scanner2;

/**
 * Layout resource id. Non-final, so it is read at run time.
 */
public final class R$layout {
    private R$layout() {
    }

    public static int activity_camera_scan = 2131427356;
}
