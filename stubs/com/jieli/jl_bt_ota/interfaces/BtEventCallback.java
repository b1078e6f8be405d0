/* Stand-in for the earbuds' vendor OTA SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

/** Connection events of the device being upgraded. */
public abstract class BtEventCallback {
    public void onConnection(BluetoothDevice device, int status) {}
}
