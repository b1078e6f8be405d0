/*
 * Wraps one MethodChannel.Result so that background tasks such as UriCopyTask and ClearTempTask
 * can reply from their own thread.
 */
package audio.bridge;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

/** Replies to a method call once, on the main thread, from whichever thread the work ends on. */
public final class ResultReporter {
    private final MethodChannel.Result result;
    /**
     * Bound to the main looper at construction, so the reporter can be built on any thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicBoolean replied = new AtomicBoolean();

    public ResultReporter(MethodChannel.Result result) {
        this.result = result;
    }

    public void success(Object value) {
        // compareAndSet lets only the first success or error through; any later reply, from any
        // thread, is dropped without notice.
        if (replied.compareAndSet(false, true)) {
            main.post(() -> result.success(value));
        }
    }

    public void error(String code, String message, Object details) {
        if (replied.compareAndSet(false, true)) {
            main.post(() -> result.error(code, message, details));
        }
    }
}
