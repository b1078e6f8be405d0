/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.interfaces.rcsp.translation;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.TranslationMode;

/** Translation events, on the main looper. */
public interface TranslationCallback {
    void onModeChange(BluetoothDevice device, TranslationMode mode);

    void onReceiveAudioData(BluetoothDevice device, AudioData data);

    void onError(BluetoothDevice device, int code, String message);
}
