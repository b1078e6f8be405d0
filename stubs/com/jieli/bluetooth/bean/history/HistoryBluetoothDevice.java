package com.jieli.bluetooth.bean.history;

/** Stand-in for the earbuds SDK: a device once connected, kept in the connection history. */
public class HistoryBluetoothDevice {
    private final String name, address;

    public HistoryBluetoothDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() { return name; }
    public String getAddress() { return address; }
}
