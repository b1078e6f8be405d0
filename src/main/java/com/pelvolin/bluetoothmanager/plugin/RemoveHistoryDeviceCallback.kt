/*
 * Gives HistoryBluetoothDevice actions an IActionCallback whose methods have empty bodies, so the
 * action's outcome has no effect on the manager or on Dart.
 */
package com.pelvolin.bluetoothmanager.plugin

import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice
import com.jieli.bluetooth.interfaces.IActionCallback

class RemoveHistoryDeviceCallback(
    private val manager: BluetoothManager
) : IActionCallback<HistoryBluetoothDevice> {
    // The outcome is not reported back to the caller.
    override fun onSuccess(message: HistoryBluetoothDevice?) {
    }
    /**
     * Errors are dropped as well, so a failed action leaves no trace here.
     */
    override fun onError(error: BaseError?) {
    }
}
