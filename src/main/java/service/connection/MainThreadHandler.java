/*
 * Holds a TimeSource; the shared DEFAULT instance is built once at class load using the main
 * looper.
 */
package service.connection;

import android.os.Looper;

public final class MainThreadHandler {

    public static final MainThreadHandler DEFAULT;
    public final TimeSource clock;

    static {
        DEFAULT = new MainThreadHandler(new TimeSource(), Looper.getMainLooper());
    }

    public MainThreadHandler(TimeSource clock, Looper looper) {
        this.clock = clock;
    }
}
