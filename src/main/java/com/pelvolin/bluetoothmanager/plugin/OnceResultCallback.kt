/*
 * Answers a Flutter method call at most once, with 0 on success or -1 on error, posting the reply
 * to the manager's main handler. Errors go through result.success, not result.error.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

class OnceResultCallback(
    private val resultCalled: AtomicBoolean,
    private val manager: BluetoothManager,
    private val result: MethodChannel.Result
) : OnRcspActionCallback<Boolean> {
    override fun onSuccess(device: BluetoothDevice?, message: Boolean?) {

        // compareAndSet turns false into true for one caller only, so later callbacks sharing the
        // flag skip replying.
        if (resultCalled.compareAndSet(false, true)) {
            // If mainHandler is null the flag is still set, so this call never gets a reply.
            manager.mainHandler?.post { result.success(0) }
        }
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {

        if (resultCalled.compareAndSet(false, true)) {
            manager.mainHandler?.post { result.success(-1) }
        }
    }
}
