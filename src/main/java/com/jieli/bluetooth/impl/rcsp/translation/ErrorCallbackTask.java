/*
 * Packages one error report as a Runnable, so the notification happens only when run() is called;
 * the kind value chooses which of two TranslationImpl error notifiers gets the callback, device
 * and error.
 */
package com.jieli.bluetooth.impl.rcsp.translation;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;

public final class ErrorCallbackTask implements Runnable {
    public final OnRcspActionCallback callback;
    public final BluetoothDevice device;
    public final BaseError error;
    public final int kind;

    public ErrorCallbackTask(OnRcspActionCallback callback, BluetoothDevice device, BaseError error, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.device = device;
        this.error = error;
    }

    @Override
    public final void run() {
        // Only kind 0 reaches the outer AnonymousClass3 notifier; every other value, negatives
        // included, falls through to the nested AnonymousClass1 notifier.
        switch (this.kind) {
            case 0:
                TranslationImpl.AnonymousClass3.notifyError(callback, device, error);
                return;
            default:
                TranslationImpl.AnonymousClass3.AnonymousClass1.notifyError(callback, device,
                        error);
        }
    }
}
