/*
 * Carries one device and an untyped payload into the CbBasicHelper callback flow, where onCallback
 * gets a TranslationCallback as its context and hands the payload to the matching CallbackManager
 * notifier.
 */
package com.jieli.bluetooth.impl.rcsp.translation;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.TranslationMode;
import com.jieli.bluetooth.interfaces.rcsp.translation.TranslationCallback;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;

public final class TranslationCallbackHandler implements CbBasicHelper.ICallbackHandler {
    public final int kind;
    public final BluetoothDevice device;
    public final Object payload;

    public TranslationCallbackHandler(BluetoothDevice device, Object payload, int kind) {
        this.kind = kind;
        this.device = device;
        this.payload = payload;
    }

    @Override
    public final void onCallback(Object context) {
        // Kind 0 requires the payload to be an AudioData, and any other kind requires a
        // TranslationMode; a mismatched payload, or a context that is not a TranslationCallback,
        // throws ClassCastException here.
        switch(this.kind) {
            case 0:
                TranslationImpl.CallbackManager.notifyAudioData(this.device, (AudioData) this.payload, (TranslationCallback) context);
                return ;
            default:
                TranslationImpl.CallbackManager.notifyMode(this.device, (TranslationMode) this.payload, (TranslationCallback) context);
        }
    }
}
