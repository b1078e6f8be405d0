package com.jieli.bluetooth.interfaces;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;

/** Stand-in for the earbuds SDK: the outcome of reconnecting a history device. */
public interface OnReconnectHistoryRecordListener {
    void onSuccess(HistoryBluetoothDevice device);

    void onFailed(HistoryBluetoothDevice device, BaseError error);
}
