package com.jieli.bluetooth.impl.rcsp.translation;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.TranslationMode;
import com.jieli.bluetooth.interfaces.rcsp.translation.TranslationCallback;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;

/**
 * Delivers one captured event to each registered TranslationCallback; kind fixes both the payload
 * type and the notify method.
 */
public final class TranslationCallbackHandler implements CbBasicHelper.ICallbackHandler {
    public final int kind;
    public final BluetoothDevice device;
    public final Object payload;

    /**
     * The payload must match kind: AudioData for 0, TranslationMode otherwise. A mismatch throws
     * ClassCastException when the callback runs, not here.
     */
    public TranslationCallbackHandler(BluetoothDevice device, Object invoker, int kind) {
        this.kind = kind;
        this.device = device;
        this.payload = invoker;
    }

    @Override
    public final void onCallback(Object context) {
        // Any non-zero kind is treated as a mode update.
        switch(this.kind) {
            case 0:
                AudioData audio = (AudioData) this.payload;
                TranslationCallback callback = (TranslationCallback) context;
                TranslationImpl.CallbackManager.notifyAudioData(this.device, audio, callback);
                return ;
            default:
                TranslationMode mode = (TranslationMode) this.payload;
                TranslationCallback callback2 = (TranslationCallback) context;
                TranslationImpl.CallbackManager.notifyMode(this.device, mode, callback2);
        }
    }
}
