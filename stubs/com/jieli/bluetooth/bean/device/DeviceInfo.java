/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.device;

import com.jieli.bluetooth.bean.device.alarm.DefaultAlarmBell;
import java.util.List;

/** What a connected device tells about itself. */
public class DeviceInfo {
    private final String name, edrAddr, bleAddr;
    private final int sdkType;
    private int volume = 8, quantity = 80;
    private List<DefaultAlarmBell> alarmDefaultBells;

    public DeviceInfo(String name, String edrAddr, String bleAddr, int sdkType) {
        this.name = name;
        this.edrAddr = edrAddr;
        this.bleAddr = bleAddr;
        this.sdkType = sdkType;
    }

    /**
     * Fixed in this stub, as are the version code, protocol version, EDR status and maximum
     * volume; the SDK reports what the device sent.
     */
    public String getVersionName() { return "1.0.0"; }
    public int getVersionCode() { return 1; }
    public String getProtocolVersion() { return "1.0"; }
    public String getEdrAddr() { return edrAddr; }
    public String getBleAddr() { return bleAddr; }
    public int getEdrStatus() { return 1; }
    public String getName() { return name; }
    public String getLicense() { return ""; }
    public int getVolume() { return volume; }
    public int getMaxVol() { return 16; }
    public int getQuantity() { return quantity; }
    public int getSdkType() { return sdkType; }
    /** Null until the default bells were read from the device. */
    public List<DefaultAlarmBell> getAlarmDefaultBells() { return alarmDefaultBells; }
    public void setAlarmDefaultBells(List<DefaultAlarmBell> bells) { alarmDefaultBells = bells; }
}
