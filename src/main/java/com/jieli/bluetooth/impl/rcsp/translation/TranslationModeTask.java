/*
 * Holds a mode result or mode update for one device as a Runnable and, when run, routes it back to
 * the AnonymousClass15 instance passed in as owner.
 */
package com.jieli.bluetooth.impl.rcsp.translation;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.translation.TranslationMode;

public final class TranslationModeTask implements Runnable {
    public final TranslationImpl.AnonymousClass15 owner;
    public final int kind;
    public final BluetoothDevice device;
    public final TranslationMode mode;

    public TranslationModeTask(TranslationImpl.AnonymousClass15 owner, BluetoothDevice device, TranslationMode mode, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.device = device;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Kind 0 calls handleModeResult and any other value calls handleModeUpdate, so a result
        // must be created with exactly 0.
        switch(this.kind) {
            case 0:
                owner.handleModeResult(this.device, this.mode);
                return ;
            default:
                owner.handleModeUpdate(this.device, this.mode);
                return ;
        }
    }
}
