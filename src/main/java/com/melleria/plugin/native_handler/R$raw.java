package com.melleria.plugin.native_handler;

public final class R$raw {
    private R$raw() {}

    /**
     * Non-final, so the value is read at run time, not inlined.
     */
    public static int audio_focus_assistant = 2131558400;
}
