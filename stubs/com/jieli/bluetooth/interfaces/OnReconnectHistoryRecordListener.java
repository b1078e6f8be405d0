/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.interfaces;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;

/** The outcome of reconnecting a history device. */
public interface OnReconnectHistoryRecordListener {
    void onSuccess(HistoryBluetoothDevice device);

    void onFailed(HistoryBluetoothDevice device, BaseError error);
}
