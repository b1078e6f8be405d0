/*
 * Pairs a scanned Bluetooth device with its scan message and mutable connection fields. Identity
 * depends only on the device.
 */
package com.pelvolin.bluetooth.manager

import android.bluetooth.BluetoothDevice

import com.jieli.bluetooth.bean.BleScanMessage

data class ScanDevice(val device: BluetoothDevice, val message: BleScanMessage) {
    var connectingDevice: BluetoothDevice? = null
    var connection: Int = 0


    /**
     * Only device is compared. Message, connectingDevice and connection are ignored, and the
     * exact-class check rejects subclasses.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != ScanDevice::class.java) return false

        other as ScanDevice

        return device == other.device
    }

    override fun hashCode(): Int {
        return device.hashCode()
    }

    override fun toString(): String {
        return "ScanDevice(device=$device, message=$message)"
    }

}
