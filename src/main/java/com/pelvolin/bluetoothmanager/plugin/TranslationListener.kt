package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice

import com.jieli.bluetooth.bean.translation.AudioData
import com.jieli.bluetooth.bean.translation.TranslationMode
import com.jieli.bluetooth.interfaces.rcsp.translation.TranslationCallback
import com.jieli.bluetooth.utils.JL_Log

/**
 * Forwards translation events from the device SDK to the shared BluetoothManager. Errors and mode
 * changes go on through the manager's send methods. Incoming audio only records which device is
 * active.
 */
class TranslationListener(
    private val manager: BluetoothManager
) : TranslationCallback {
    override fun onError(device: BluetoothDevice?, code: Int, message: String?) {
        // The device may be null here and is passed to the manager as it is.
        manager.sendTranslateError(device, code, message)
    }
    override fun onModeChange(device: BluetoothDevice, status: TranslationMode) {
        // Mode changes are logged under the manager's tag before they are forwarded.
        JL_Log.d(manager.tag, "onModeChange by Device", "device : $device, $status")
        manager.sendTranslateMode(device, status)
    }
    /**
     * The audio payload is not used; only the device is kept in manager.translationDevice, replacing
     * any earlier one.
     */
    override fun onReceiveAudioData(device: BluetoothDevice, data: AudioData) {
        manager.translationDevice = device
    }
}
