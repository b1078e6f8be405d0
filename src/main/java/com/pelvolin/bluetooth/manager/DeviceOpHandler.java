/*
 * One shared instance, created eagerly, logs each operation code a device requests together with
 * the device; no operation is carried out.
 */
package com.pelvolin.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.utils.JL_Log;

/**
 * Handles the operations a device asks the app for: they are logged.
 */
public class DeviceOpHandler {
    private static final DeviceOpHandler INSTANCE = new DeviceOpHandler();

    public static DeviceOpHandler getInstance() {
        return INSTANCE;
    }

    public void onDeviceRequestOp(BluetoothDevice device, int op) {
        JL_Log.d("DeviceOpHandler", "onDeviceRequestOp", device + ": op " + op);
    }
}
