/* Stand-in for the earbuds' vendor OTA SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.jl_bt_ota.util;

import android.content.Context;

/** The OTA SDK's log switches (the OTA stand-in logs nothing; no log file is kept). */
public class JL_Log {
    private static volatile boolean log;

    public static void setLog(boolean enable) {
        log = enable;
    }

    public static void setIsSaveLogFile(Context context, boolean save) {
    }
}
