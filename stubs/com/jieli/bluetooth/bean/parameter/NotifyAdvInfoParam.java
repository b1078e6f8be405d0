/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.response.ADVInfoResponse;

/** What an ADV info notification carries, taken from the device's ADV info. */
public class NotifyAdvInfoParam {
    private final ADVInfoResponse info;
    private final String edrAddr;
    private final int seq;

    public NotifyAdvInfoParam(int seq, String edrAddr, ADVInfoResponse info) {
        this.seq = seq;
        this.edrAddr = edrAddr;
        this.info = info;
    }

    public int getSeq() { return seq; }
    /**
     * Fixed here, as are the device type and version, instead of being read from the device's
     * notification as in the SDK.
     */
    public int getAction() { return 0; }
    public int getVid() { return info.getVid(); }
    public int getUid() { return info.getUid(); }
    public int getPid() { return info.getPid(); }
    public String getEdrAddr() { return edrAddr; }
    public int getDeviceType() { return 2; }
    public int getVersion() { return 1; }
    public boolean isLeftCharging() { return info.isLeftCharging(); }
    public int getLeftDeviceQuantity() { return info.getLeftDeviceQuantity(); }
    public boolean isRightCharging() { return info.isRightCharging(); }
    public int getRightDeviceQuantity() { return info.getRightDeviceQuantity(); }
    public boolean isDeviceCharging() { return info.isDeviceCharging(); }
    public int getChargingBinQuantity() { return info.getChargingBinQuantity(); }
}
