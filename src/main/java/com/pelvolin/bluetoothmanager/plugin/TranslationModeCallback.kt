/*
 * When the RCSP action this is attached to succeeds, builds a translation mode from the Flutter
 * call's arguments and asks the manager's translation operator to enter it with the manager's
 * translation callback. Failures go to that same callback.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.translation.TranslationMode
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import com.pelvolin.bluetooth.manager.AITranslationImpl
import io.flutter.plugin.common.MethodCall

class TranslationModeCallback(private val manager: BluetoothManager,
                              private val call: MethodCall) : OnRcspActionCallback<Boolean> {
    override fun onSuccess(device: BluetoothDevice?, message: Boolean?) {
        // If translationOp is null nothing happens and no error is reported.
        manager.translationOp?.apply {
            // Missing arguments default to mode 2, Opus audio and strategy 0, and the third and
            // fourth values are always 1 and 16000; a call with only mode=1 builds
            // TranslationMode(1, AUDIO_TYPE_OPUS, 1, 16000) with strategy 0.
            val translationMode = TranslationMode(
                call.argument<Int>("mode") ?: 2,
                call.argument<Int>("audioType") ?: AITranslationImpl.AUDIO_TYPE_OPUS,
                1,
                16000
            ).setRecordingStrategy(
                call.argument<Int>("strategy") ?: 0
            )
            enterMode(translationMode, manager.translationCallback)
        }
    }

    /**
     * Errors are reported as translation errors, and the mode is not entered.
     */
    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        // A null error is dropped without notifying the callback.
        error?.apply {
            manager.translationCallback.onError(device, code, message)
        }
    }
}
