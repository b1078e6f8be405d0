/*
 * Stand-in for the SparkChain SDK (a vendor AAR for a cloud speech service, not served): the SDK's
 * entry point. init makes the services usable in this process; every service refuses to start
 * with NOT_INITIALIZED before it, as the SDK does. The work itself is handed on to served Debian
 * programs (see Backends), and every callback arrives on the SDK's own worker thread.
 */
package com.iflytek.sparkchain.core;

import android.content.Context;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class SparkChain {
    public static final int NOT_INITIALIZED = 18000;
    public static final int EMPTY_TEXT = 18001;
    public static final int UNSUPPORTED = 18002;
    public static final int ENGINE_FAILED = 18003;
    public static final int NOT_STARTED = 18004;
    public static final int BAD_CONFIG = 18005;

    private static final SparkChain INST = new SparkChain();

    /** One worker for every service, so the callbacks of a session keep their order. */
    public static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SparkChainSDK");
        thread.setDaemon(true);
        return thread;
    });

    private static final AtomicInteger SESSIONS = new AtomicInteger();

    private volatile boolean initialized;

    public static SparkChain getInst() {
        return INST;
    }

    public int init(Context context, SparkChainConfig config) {
        if (context == null || config == null || config.appID == null || config.apiKey == null
                || config.apiSecret == null) {
            return BAD_CONFIG;
        }
        if (config.logPath != null) {
            new File(config.logPath).mkdirs();
        }
        initialized = true;
        return 0;
    }

    public int unInit() {
        initialized = false;
        return 0;
    }

    public static boolean initialized() {
        return INST.initialized;
    }

    /** A new session id, as the service gives one to each request. */
    public static String sid(String service) {
        return service + String.format("%06d", SESSIONS.incrementAndGet()) + "@stub";
    }
}
