/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.BleScanMessage;

/** Bluetooth events, delivered on the main looper; override those wanted. */
public class BluetoothCallbackImpl {
    public void onAdapterStatus(boolean enabled, boolean hasBle) {}

    public void onDiscoveryStatus(boolean bBle, boolean bStart) {}

    public void onDiscovery(BluetoothDevice device, BleScanMessage message) {}

    /** status 0: disconnected, 1: connected, 3: connecting. */
    public void onConnection(BluetoothDevice device, int status) {}

    public void onBondStatus(BluetoothDevice device, int status) {}
}
