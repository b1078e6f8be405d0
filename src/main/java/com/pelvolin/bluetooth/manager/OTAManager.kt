/*
 * Plugs the OTA update manager into the existing RCSP link. It reports the controller's device
 * only while that device is connected, sends OTA data through the controller's operation object,
 * and forwards every RCSP connection change to onBtDeviceConnection. The listener is registered in
 * init and never removed here, so connection changes reach the OTA manager from construction on.
 */
package com.pelvolin.bluetooth.manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager

/**
 * The OTA manager over the RCSP connection: the OTA SDK's manager fed with the RCSP controller's
 * using device, its data link and its connection events.
 */
class OTAManager(context: Context) : BluetoothOTAManager(context) {
    private val controller = RCSPController.getInstance()

    init {
        controller.addBTRcspEventCallback(object : BTRcspEventCallback() {
            override fun onConnection(device: BluetoothDevice?, status: Int) {
                onBtDeviceConnection(device, status)
            }
        })
    }

    override fun getConnectedDevice(): BluetoothDevice? =
        controller.usingDevice?.takeIf { controller.isDeviceConnected(it) }

    override fun sendDataToDevice(device: BluetoothDevice, data: ByteArray): Boolean =
        controller.btOperation.sendDataToDevice(device, data)
}
