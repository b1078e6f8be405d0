/*
 * Answers a MethodChannel.Result with the outcome of an RCSP action. The resultCalled flag comes
 * from the caller, so it can be shared with other code that answers the same result.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice

import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback

import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Replies 0 on success or -1 on error; resultCalled lets only the first of the two answer the
 * MethodChannel.Result.
 */
class WorkModeCallback(
    private val flutterMode: Int,
    private val jlValue: Int,
    private val resultCalled: AtomicBoolean,
    private val manager: BluetoothManager,
    private val result: MethodChannel.Result
) : OnRcspActionCallback<Boolean> {
    /**
     * message is ignored, so a success carrying a false or null Boolean still answers 0.
     */
    override fun onSuccess(device: BluetoothDevice?, message: Boolean?) {
        // compareAndSet flips the flag atomically. If both callbacks fire, even on different
        // threads, only the first one answers.
        if (resultCalled.compareAndSet(false, true)) {
            // The reply is posted on mainHandler; if it is null, nothing is sent.
            manager.mainHandler?.post { result.success(0) }
        }
    }
    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        if (resultCalled.compareAndSet(false, true)) {
            // The flag is taken before posting. With a null mainHandler the result stays
            // unanswered, and later callbacks still skip it.
            manager.mainHandler?.post { result.success(-1) }
        }
    }
}
