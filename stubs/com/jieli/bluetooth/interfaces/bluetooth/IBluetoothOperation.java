/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;

/** The Bluetooth link's operations. */
public interface IBluetoothOperation {
    boolean isScanning();

    boolean isConnecting();

    BluetoothDevice getConnectingDevice();

    boolean isConnectedSppDevice(BluetoothDevice device);

    boolean isConnectedBLEDevice(BluetoothDevice device);

    void reconnectHistoryBluetoothDevice(HistoryBluetoothDevice history, long timeoutMs,
            OnReconnectHistoryRecordListener listener);

    /** The classic (EDR) device of a connected device; the same device where it has one link. */
    BluetoothDevice getCacheEdrDevice(BluetoothDevice device);

    BluetoothDevice getActivityBluetoothDevice();

    void setActivityBluetoothDevice(BluetoothDevice device);

    /** Raw data over the device's link (OTA); false when it is not connected. */
    boolean sendDataToDevice(BluetoothDevice device, byte[] data);
}
