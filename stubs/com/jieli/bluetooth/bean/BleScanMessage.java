/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean;

/** What an earbud's advertisement tells. */
public class BleScanMessage {
    private int rssi, seq, action, vid, uid, pid, deviceType, version;
    private int leftDeviceQuantity, rightDeviceQuantity, chargingBinQuantity;
    private boolean leftCharging, rightCharging, deviceCharging;
    private String edrAddr;

    public int getRssi() { return rssi; }
    public BleScanMessage setRssi(int rssi) { this.rssi = rssi; return this; }
    public BleScanMessage setSeq(int seq) { this.seq = seq; return this; }
    public BleScanMessage setAction(int action) { this.action = action; return this; }
    public int getVid() { return vid; }
    public BleScanMessage setVid(int vid) { this.vid = vid; return this; }
    public int getUid() { return uid; }
    public BleScanMessage setUid(int uid) { this.uid = uid; return this; }
    public int getPid() { return pid; }
    public BleScanMessage setPid(int pid) { this.pid = pid; return this; }
    public BleScanMessage setEdrAddr(String edrAddr) { this.edrAddr = edrAddr; return this; }
    public BleScanMessage setDeviceType(int deviceType) { this.deviceType = deviceType; return this; }
    public BleScanMessage setVersion(int version) { this.version = version; return this; }
    public boolean isLeftCharging() { return leftCharging; }
    public BleScanMessage setLeftCharging(boolean charging) { leftCharging = charging; return this; }
    public int getLeftDeviceQuantity() { return leftDeviceQuantity; }
    public BleScanMessage setLeftDeviceQuantity(int quantity) { leftDeviceQuantity = quantity; return this; }
    public boolean isRightCharging() { return rightCharging; }
    public BleScanMessage setRightCharging(boolean charging) { rightCharging = charging; return this; }
    public int getRightDeviceQuantity() { return rightDeviceQuantity; }
    public BleScanMessage setRightDeviceQuantity(int quantity) { rightDeviceQuantity = quantity; return this; }
    public boolean isDeviceCharging() { return deviceCharging; }
    public BleScanMessage setDeviceCharging(boolean charging) { deviceCharging = charging; return this; }
    public int getChargingBinQuantity() { return chargingBinQuantity; }
    public BleScanMessage setChargingBinQuantity(int quantity) { chargingBinQuantity = quantity; return this; }
}
