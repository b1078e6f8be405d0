/*
 * Waits for the device to report its current voice mode, replies to the pending Flutter call with
 * the mode and its left and right maximum and current values, then unregisters itself from the
 * controller.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.VoiceMode
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback
import io.flutter.plugin.common.MethodChannel

class VoiceModeCallback(private val manager: BluetoothManager,
                        private val controller: RCSPController,
                        private val result: MethodChannel.Result) : BTRcspEventCallback() {
    override fun onCurrentVoiceMode(device: BluetoothDevice?, voiceMode: VoiceMode) {
        voiceMode.toString()

        // 转换为 Map
        val resultMap = mapOf(
            "mode" to voiceMode.mode,
            "leftMax" to voiceMode.leftMax,
            "leftCurVal" to voiceMode.leftCurVal,
            "rightMax" to voiceMode.rightMax,
            "rightCurVal" to voiceMode.rightCurVal
        )

        // 返回结果
        manager.mainHandler?.post {
            result.success(resultMap)
        }

        // Unregistering after the first report keeps a later report from answering a call that has
        // already been answered.
        controller.removeBTRcspEventCallback(this)
    }
}
