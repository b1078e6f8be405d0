/*
 * Passes the outcome of a DhfBoxHelper connection to manager.postEvent as a map, together with the
 * caller's resultCalled flag, the manager and the MethodChannel.Result. The only thing this code
 * decides is the map's keys.
 */
package com.pelvolin.bluetoothmanager.plugin

import com.melleria.jlbledemo.ble.DhfBoxHelper

import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sends the helper's outcome as a map whose "type" key is "failure" or "success", passing
 * resultCalled on to postEvent.
 */
class DhfBoxConnectCallback(
    private val manager: BluetoothManager,
    private val resultCalled: AtomicBoolean,
    private val result: MethodChannel.Result
) : DhfBoxHelper.Callback {
    /**
     * reason may be null, but it is still put in the map, so a failure map always holds both keys.
     */
    override fun onFailure(reason: String?) {
        manager.postEvent(
            resultCalled,
            manager,
            result,
            hashMapOf(
                "type" to "failure",
                "reason" to reason
            )
        )
    }
    /**
     * edrAddress may be null and is sent as it is.
     */
    override fun onSuccess(boxBleAddress: String, edrAddress: String?) {
        // Both outcomes pass the same resultCalled instance that was given to the constructor.
        manager.postEvent(
            resultCalled,
            manager,
            result,
            hashMapOf(
                "type" to "success",
                "boxBleAddress" to boxBleAddress,
                "edrAddress" to edrAddress
            )
        )
    }
}
