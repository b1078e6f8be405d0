/*
 * Turns each OTA upgrade event into a named status sent through the manager, tagged with the RCSP
 * controller's device in use at the moment of the event. Events without data send an empty map,
 * while progress, error and reconnect events fill it with fixed keys.
 */
package com.pelvolin.bluetoothmanager.plugin

import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback
import com.jieli.jl_bt_ota.model.base.BaseError

/**
 * OTA 状态回调，将各状态转发给 sendOTAStatus
 */
class OtaStatusCallback(private val manager: BluetoothManager) : IUpgradeCallback {


    override fun onStartOTA() {
        manager.sendOTAStatus(RCSPController.getInstance().usingDevice, "onStartOTA", hashMapOf())
    }
    override fun onProgress(type: Int, progress: Float) {
        // The receiver reads both the integer type and the float progress from this one map.
        manager.sendOTAStatus(RCSPController.getInstance().usingDevice, "onProgress", hashMapOf<String, Any>().apply {
            put("ota_progress_int", type)
            put("ota_progress_float", progress)
        })
    }

    override fun onStopOTA() {
        manager.sendOTAStatus(RCSPController.getInstance().usingDevice, "onStopOTA", hashMapOf())
    }

    override fun onCancelOTA() {
        manager.sendOTAStatus(RCSPController.getInstance().usingDevice, "onCancelOTA", hashMapOf())
    }

    override fun onError(error: BaseError?) {
        error?.message
        manager.sendOTAStatus(RCSPController.getInstance().usingDevice, "onError", hashMapOf<String, Any>().apply {
            // A null error is still reported, with an empty message and code 0.
            put("ota_error_msg", error?.message ?: "")
            put("ota_error_code", error?.code ?: 0)
        })
    }

    override fun onNeedReconnect(reconnectAddr: String?, isNeedReconnect: Boolean) {
        manager.sendOTAStatus(RCSPController.getInstance().usingDevice, "onNeedReconnect", hashMapOf<String, Any>().apply {
            // Receivers must use this exact key to read the reconnect address, and a null address
            // is sent as an empty string.
            put("ota_recoonect_type", reconnectAddr ?: "")
            put("ota_reconnect", isNeedReconnect)
        })
    }


}
