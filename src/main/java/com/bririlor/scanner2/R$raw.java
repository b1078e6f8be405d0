package com.bririlor.scanner2;

/**
 * Raw resource id. Non-final, so it is read at run time.
 */
public final class R$raw {
    private R$raw() {
    }

    public static int beep = 2131558401;
}
