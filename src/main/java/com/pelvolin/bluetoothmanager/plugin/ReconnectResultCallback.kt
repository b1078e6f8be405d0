/*
 * Forwards an Int to a MethodChannel.Result. Because it is an (Int) -> Unit, an instance can be
 * passed wherever a plain Int callback is expected.
 */
package com.pelvolin.bluetoothmanager.plugin

import io.flutter.plugin.common.MethodChannel

class ReconnectResultCallback(
    private val manager: BluetoothManager,
    private val result: MethodChannel.Result
) : (Int) -> Unit {
    /**
     * Posts the value unchanged through mainHandler; nothing is sent if mainHandler is null.
     */
    override fun invoke(value: Int) {
        manager.mainHandler?.post { result.success(value) }
    }
}
