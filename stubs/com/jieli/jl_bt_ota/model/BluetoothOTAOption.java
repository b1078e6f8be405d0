package com.jieli.jl_bt_ota.model;

/** Stand-in for the earbuds' OTA SDK: the upgrade's options. */
public class BluetoothOTAOption {
    private String firmwareFilePath;

    public String getFirmwareFilePath() { return firmwareFilePath; }
    public void setFirmwareFilePath(String path) { firmwareFilePath = path; }
}
