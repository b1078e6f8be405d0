package com.jieli.bluetooth.bean.device.status;

/** Stand-in for the earbuds SDK: a device's battery level. */
public class BatteryInfo {
    private final int battery;

    public BatteryInfo(int battery) {
        this.battery = battery;
    }
}
