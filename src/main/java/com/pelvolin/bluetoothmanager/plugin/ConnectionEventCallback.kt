/*
 * Receives connection-status and error events from the OTA library and defers both to the
 * BtEventCallback base implementation with no extra handling.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.jl_bt_ota.interfaces.BtEventCallback
import com.jieli.jl_bt_ota.model.base.BaseError

/**
 * 连接事件回调
 */
class ConnectionEventCallback(private val manager: BluetoothManager) : BtEventCallback() {
    override fun onConnection(device: BluetoothDevice?, status: Int) {
        super.onConnection(device, status)
    }

    override fun onError(error: BaseError?) {
        super.onError(error)
    }
}
