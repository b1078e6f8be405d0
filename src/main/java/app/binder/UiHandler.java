/*
 * Handler bound to the supplied Looper, optionally with a Callback that sees its messages first.
 */
package app.binder;

import android.os.Handler;
import android.os.Looper;

public class UiHandler
extends Handler {
    public UiHandler(Looper looper) {
        super(looper);
    }

    public UiHandler(Looper looper, int n) {
        super(looper);
        Looper.getMainLooper();
    }

    public UiHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
