/*
 * Receives the result of a voice mode RCSP action without acting on it: success does nothing and
 * the error is only turned into a string.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback

class VoiceModeActionCallback(private val manager: BluetoothManager) : OnRcspActionCallback<Boolean> {
    override fun onSuccess(device: BluetoothDevice?, message: Boolean?){
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        error.toString()
    }
}
