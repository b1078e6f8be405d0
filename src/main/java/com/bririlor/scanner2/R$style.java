package com.bririlor.scanner2;

/**
 * Style resource ids. Non-final, so they are read at run time.
 */
public final class R$style {
    private R$style() {
    }

    public static int ScanResultTheme = 2131689694;
    public static int ScanTheme = 2131689695;
}
