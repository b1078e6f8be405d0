/*
 * Gives RCSP actions a Boolean action callback for cases where the caller needs no answer.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback

/**
 * Neither outcome replies to Flutter or changes manager state. Device and error are only read.
 */
class NoReplyRcspCallback(private val manager: BluetoothManager) : OnRcspActionCallback<Boolean> {
    /**
     * The Boolean message is never examined, so a false or null result goes the same way as a true
     * one.
     */
    override fun onSuccess(device: BluetoothDevice?, message: Boolean?) {
        device?.name
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        device?.name
        error?.message}
}
