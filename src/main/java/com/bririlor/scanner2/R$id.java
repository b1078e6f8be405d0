package com.bririlor.scanner2;

/**
 * View ids for the scanner layout. They are non-final, so they are read at run time.
 */
public final class R$id {
    private R$id() {
    }

    public static int container = 2131230845;
    public static int scan_view_finder = 2131230937;
}
