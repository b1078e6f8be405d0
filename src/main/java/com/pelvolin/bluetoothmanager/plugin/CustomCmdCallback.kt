/*
 * Delivers the result of an RCSP command to a Flutter MethodChannel.Result as one integer. The
 * reply is posted through the manager's mainHandler, so it runs on that handler's looper.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice

import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.base.CommandBase
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback

import io.flutter.plugin.common.MethodChannel

/**
 * Answers 0 only when the response status is 0; any other status or an error code answers -1.
 */
class CustomCmdCallback(
    private val manager: BluetoothManager,
    private val result: MethodChannel.Result
) : RcspCommandCallback {
    /**
     * Only cmd.status is read; the device and the rest of the command are ignored.
     */
    override fun onCommandResponse(device: BluetoothDevice?, cmd: CommandBase<*, *>) {
        if (cmd.status == 0) {
            manager.mainHandler?.post { result.success(0) }
        } else {
            manager.mainHandler?.post { result.success(-1) }
        }
    }
    override fun onErrCode(device: BluetoothDevice?, error: BaseError?) {
        // Nothing is posted when mainHandler is null, which leaves the result unanswered.
        manager.mainHandler?.post { result.success(-1) }
    }
}
