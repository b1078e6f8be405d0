/* Stand-in for the SparkChain SDK's helper (vendor AAR, not served): the handler IST posts its engine release to. */
package com.iflytek.sparkchain.core;

import android.os.Handler;
import android.os.HandlerThread;

public final class AiHelper {
    private static AiHelper inst;
    private final Handler handler;

    private AiHelper() {
        HandlerThread thread = new HandlerThread("AiHelper");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized AiHelper getInst() {
        if (inst == null) {
            inst = new AiHelper();
        }
        return inst;
    }

    public Handler getHandler() {
        return handler;
    }
}
