/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.impl.JL_BluetoothManager;

/** The SDK's Bluetooth helpers. */
public class BluetoothUtil {
    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** The device of an address (an earbud's own, with its name); null while Bluetooth is off or for a bad address. */
    public static BluetoothDevice getRemoteDevice(String address) {
        if (!isBluetoothEnable() || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
        BluetoothDevice earbud = JL_BluetoothManager.earbudDevice(address);
        return earbud != null ? earbud : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public static boolean deviceEquals(BluetoothDevice device, BluetoothDevice other) {
        return device == null || other == null ? device == other : device.getAddress().equals(other.getAddress());
    }
}
