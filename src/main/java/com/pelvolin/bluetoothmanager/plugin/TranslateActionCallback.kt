/*
 * Replies to a Flutter method call with 0 when the RCSP translation action succeeds and -1 when it
 * fails. A shared AtomicBoolean lets only the first callback sharing it reply, and the reply runs
 * on the manager's main handler.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

class TranslateActionCallback(private val manager: BluetoothManager,
                              private val resultCalled: AtomicBoolean,
                              private val result: MethodChannel.Result) : OnRcspActionCallback<Boolean> {
    override fun onSuccess(device: BluetoothDevice?, message: Boolean?) {

        if (resultCalled.compareAndSet(false, true)) {
            // The try guards only the posting, since result.success runs later on the handler's
            // thread.
            try {
                manager.mainHandler?.post { result.success(0) }
            } catch (e: Exception) {
            }
        }
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        error?.toString()
        // Error details are dropped, so the caller sees only -1.
        if (resultCalled.compareAndSet(false, true)) {
            try {
                manager.mainHandler?.post { result.success(-1) }
            } catch (e: Exception) {
            }
        }
    }
}
