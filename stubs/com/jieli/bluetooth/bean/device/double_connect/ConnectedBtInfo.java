package com.jieli.bluetooth.bean.device.double_connect;

/** Stand-in for the earbuds SDK: the phones a device is connected to. */
public class ConnectedBtInfo {
}
