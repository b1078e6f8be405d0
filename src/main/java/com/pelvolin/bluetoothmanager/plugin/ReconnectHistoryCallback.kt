/*
 * Turns the reconnect-history listener into one optional callback that gets 0 on success and -1 on
 * failure, dropping the device and error details.
 */
package com.pelvolin.bluetoothmanager.plugin

import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener

class ReconnectHistoryCallback(
    private val onResult: ((Int) -> Unit)?
) : OnReconnectHistoryRecordListener {
    override fun onSuccess(message: HistoryBluetoothDevice) {
        onResult?.invoke(0)
    }
    override fun onFailed(device: HistoryBluetoothDevice?, error: BaseError) {
        onResult?.invoke(-1)
    }
}
