/* Stand-in for the earbuds' vendor OTA SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.jl_bt_ota.model;

/** The upgrade's options. */
public class BluetoothOTAOption {
    private String firmwareFilePath;

    public String getFirmwareFilePath() { return firmwareFilePath; }
    public void setFirmwareFilePath(String path) { firmwareFilePath = path; }
}
