/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.history;

/** A device once connected, kept in the connection history. */
public class HistoryBluetoothDevice {
    private final String name, address;

    public HistoryBluetoothDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() { return name; }
    public String getAddress() { return address; }
}
