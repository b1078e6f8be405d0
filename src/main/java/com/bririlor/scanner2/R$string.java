package com.bririlor.scanner2;

/**
 * String resource ids. They are non-final, so callers read them at run time.
 */
public final class R$string {
    private R$string() {
    }

    public static int QRCode = 2131624225;
    public static int album = 2131624253;
    public static int copy = 2131624283;
    public static int czxing_click_close_flash_light = 2131624285;
    public static int czxing_click_open_flash_light = 2131624286;
    public static int czxing_scan_notice = 2131624287;
    public static int module_name = 2131624293;
}
