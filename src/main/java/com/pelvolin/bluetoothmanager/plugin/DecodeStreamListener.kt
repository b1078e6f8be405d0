/*
 * Receives decoded translation audio and relays each chunk, with its source tag, to the manager's
 * translation device by way of the manager's handler.
 */
package com.pelvolin.bluetoothmanager.plugin

import com.pelvolin.bluetooth.manager.AITranslationImpl

class DecodeStreamListener(private val manager: BluetoothManager) : AITranslationImpl.OnDecodeStreamCallbackListener {
    override fun onDecodedDataReceived(
        data: ByteArray?,
        dataSource: Int?
    ) {
        // 通过 handler 转发解码数据
        manager.handler.post {
            forwardTranslateData(manager, data, dataSource)
        }
    }

    private fun forwardTranslateData(
        manager: BluetoothManager,
        data: ByteArray?,
        dataSource: Int?
    ) {
        // A null chunk returns early and sends nothing, while a null dataSource is still passed
        // on.
        manager.sendTranslateData(manager.translationDevice, data ?: return, dataSource)
    }
}
