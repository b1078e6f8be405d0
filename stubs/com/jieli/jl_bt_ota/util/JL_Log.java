package com.jieli.jl_bt_ota.util;

import android.content.Context;

/** Stand-in for the earbuds' OTA SDK log switches (the OTA stand-in logs nothing; no log file is kept). */
public class JL_Log {
    private static volatile boolean log;

    public static void setLog(boolean enable) {
        log = enable;
    }

    public static void setIsSaveLogFile(Context context, boolean save) {
    }
}
