/*
 * Wraps a stored history entry. The BluetoothDevice is looked up once from its address when the
 * wrapper is made, and the connection state starts at 0 and changes only through setConnection.
 */
package com.pelvolin.bluetooth.manager

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice
import com.jieli.bluetooth.utils.BluetoothUtil

/** A history device with its BluetoothDevice and connection state (0: disconnected, 1: connected, 3: connecting). */
class HistoryDevice(val history: HistoryBluetoothDevice) {
    val device: BluetoothDevice? = BluetoothUtil.getRemoteDevice(history.address)
    private var state = 0
    val connection: Int get() = state

    fun setConnection(connection: Int) {
        state = connection
    }
}
