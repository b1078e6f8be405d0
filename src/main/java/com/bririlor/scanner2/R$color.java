package com.bririlor.scanner2;

/**
 * Color resource ids for the scanner. The fields are non-final, so callers read them at run time
 * and do not inline them.
 */
public final class R$color {
    private R$color() {
    }

    public static int box_line = 2131034145;
    public static int corner = 2131034171;
    public static int czxing_background_touch_normal = 2131034172;
    public static int czxing_background_touch_press = 2131034173;
    public static int czxing_black = 2131034174;
    public static int czxing_button_normal = 2131034175;
    public static int czxing_button_press = 2131034176;
    public static int czxing_color_accent = 2131034177;
    public static int czxing_color_primary = 2131034178;
    public static int czxing_color_primaryDark = 2131034179;
    public static int czxing_line_border = 2131034180;
    public static int czxing_line_corner = 2131034181;
    public static int czxing_line_mask = 2131034182;
    public static int czxing_scan_1 = 2131034183;
    public static int czxing_scan_2 = 2131034184;
    public static int czxing_scan_3 = 2131034185;
    public static int czxing_text_big = 2131034186;
    public static int czxing_text_normal = 2131034187;
    public static int mask_color = 2131034199;
    public static int scan_middle = 2131034226;
    public static int scan_partial = 2131034227;
    public static int scan_side = 2131034228;
}
