/*
 * Opens one GATT connection at a time to a device over LE and reports its outcome to a single
 * Callback. Separately, it can drop the classic link of the earphones the RCSP controller is
 * using, and calls back once that disconnect is seen. Call configureBoxOption before connect to
 * have connectGatt try directly rather than in the background. destroy releases the GATT and drops
 * the callback, after which nothing more is reported.
 */
package com.melleria.jlbledemo.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback

/**
 * Connects to a BLE "box" through Android's Bluetooth GATT API, and can take the earphones' classic
 * (EDR) link down so that the box can hold it.
 */
@SuppressLint("MissingPermission")
class DhfBoxHelper(private val context: Context) {
    private var callback: Callback? = null
    private var gatt: BluetoothGatt? = null
    /**
     * Passed as connectGatt's autoConnect flag; only configureBoxOption changes it, and a
     * connection already opened keeps the value it started with.
     */
    private var autoConnect = true

    interface Callback {
        fun onConnected(device: BluetoothDevice)
        fun onFailed(reason: String)
    }

    /** The box is connected to directly (not in the background) over LE. */
    fun configureBoxOption() {
        autoConnect = false
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun connect(device: BluetoothDevice) {
        // The earlier GATT is closed first, so only one connection is held and the old callback
        // stops reporting.
        gatt?.close()
        gatt = device.connectGatt(context, autoConnect, object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                when {
                    // A failed status wins over the new state, so an error is reported as a
                    // failure even when newState is STATE_CONNECTED.
                    status != BluetoothGatt.GATT_SUCCESS -> callback?.onFailed("GATT status $status")
                    newState == BluetoothProfile.STATE_CONNECTED -> callback?.onConnected(gatt.device)
                    newState == BluetoothProfile.STATE_DISCONNECTED -> callback?.onFailed("disconnected")
                }
            }
        }, BluetoothDevice.TRANSPORT_LE)
    }

    fun disconnect() {
        // Leaves the GATT object open, so a later connect or destroy still closes it.
        gatt?.disconnect()
    }

    fun destroy() {
        gatt?.close()
        gatt = null
        callback = null
    }

    /** Disconnects the earphones in use, then calls done; at once when none is connected. */
    fun disconnectEarphoneEdr(done: () -> Unit) {
        val controller = RCSPController.getInstance()
        val device = controller.usingDevice
        if (device == null || !controller.isDeviceConnected(device)) {
            done()
            return
        }
        controller.addBTRcspEventCallback(object : BTRcspEventCallback() {
            override fun onConnection(bluetoothDevice: BluetoothDevice?, status: Int) {
                // The listener removes itself only for the same device with status 0; other events
                // leave it registered.
                if (bluetoothDevice == device && status == 0) {
                    controller.removeBTRcspEventCallback(this)
                    done()
                }
            }
        })
        controller.bluetoothManager.disconnect(device)
    }
}
