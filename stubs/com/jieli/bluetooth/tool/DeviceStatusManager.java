/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The last ADV info kept per device. */
public class DeviceStatusManager {
    private static final DeviceStatusManager INSTANCE = new DeviceStatusManager();
    private final Map<String, ADVInfoResponse> advInfo = new ConcurrentHashMap<>();

    public static DeviceStatusManager getInstance() {
        return INSTANCE;
    }

    public ADVInfoResponse getAdvInfo(BluetoothDevice device) {
        return device == null ? null : advInfo.get(device.getAddress());
    }

    public void updateDeviceAdvInfo(BluetoothDevice device, ADVInfoResponse info) {
        if (device != null) advInfo.put(device.getAddress(), info);
    }
}
