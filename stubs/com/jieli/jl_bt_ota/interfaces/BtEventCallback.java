package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

/** Stand-in for the earbuds' OTA SDK: connection events of the device being upgraded. */
public abstract class BtEventCallback {
    public void onConnection(BluetoothDevice device, int status) {}
}
