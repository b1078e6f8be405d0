package com.bririlor.scanner2;

/**
 * Drawable resource ids for the scanner's buttons, back arrow and flashlight icons.
 */
public final class R$drawable {
    private R$drawable() {
    }

    public static int background_button = 2131165278;
    public static int background_touch_view = 2131165279;
    public static int ic_arrow_back_black_24dp = 2131165311;
    public static int ic_highlight_black_close_24dp = 2131165319;
    public static int ic_highlight_black_open_24dp = 2131165320;
    public static int ic_scanner_flashlight_off = 2131165323;
    public static int ic_scanner_flashlight_on = 2131165324;
}
