/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.utils;

import android.content.Context;
import android.util.Log;

/** The SDK's log: android.util.Log while logging is on (no log file is kept). */
public class JL_Log {
    private static volatile boolean log = true;

    public static void configureLog(Context context, boolean enable, boolean saveFile) {
        log = enable;
    }

    public static void d(String tag, String method, String message) {
        if (log) Log.d(tag, method + ": " + message);
    }

    public static void w(String tag, String method, String message) {
        if (log) Log.w(tag, method + ": " + message);
    }

    public static void e(String tag, String message) {
        if (log) Log.e(tag, message);
    }

    public static void e(String tag, String method, String message) {
        if (log) Log.e(tag, method + ": " + message);
    }
}
