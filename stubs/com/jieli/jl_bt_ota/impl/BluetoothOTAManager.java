/* Stand-in for the earbuds' vendor OTA SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAOption;
import com.jieli.jl_bt_ota.model.base.BaseError;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The OTA SDK's manager, which an app extends with its connection: the connected
 * device, a data link to it and its connection events (onBtDeviceConnection). startOTA reads the
 * firmware file, sends it in 256-byte blocks (progress by bytes sent), then an empty block: the
 * device reboots into the image, and the upgrade ends when it is connected again. A connection lost
 * while sending cancels the upgrade. Callbacks come on the main looper.
 */
public abstract class BluetoothOTAManager {
    static final int BLOCK = 256;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CbBasicHelper<BtEventCallback> callbacks = new CbBasicHelper<>(main);
    private final BluetoothOTAOption option = new BluetoothOTAOption();
    private IUpgradeCallback upgrade;
    private String rebooting;

    protected BluetoothOTAManager(Context context) {
    }

    public abstract BluetoothDevice getConnectedDevice();

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public boolean isConnectedDevice() {
        return getConnectedDevice() != null;
    }

    public BluetoothOTAOption getBluetoothOption() {
        return option;
    }

    public void registerBluetoothCallback(BtEventCallback callback) {
        callbacks.addCallback(callback);
    }

    /** The app's connection events. */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        callbacks.postCbEvent(c -> c.onConnection(device, status));
        IUpgradeCallback callback = upgrade;
        if (callback == null || device == null) return;
        if (rebooting != null && status == 1 && rebooting.equals(device.getAddress())) {
            upgrade = null;
            rebooting = null;
            callback.onStopOTA();
        } else if (rebooting == null && status == 0) {
            upgrade = null;
            callback.onCancelOTA();
        }
    }

    public void startOTA(IUpgradeCallback callback) {
        String path = option.getFirmwareFilePath();
        main.post(() -> {
            byte[] firmware;
            try {
                firmware = Files.readAllBytes(Paths.get(path));
            } catch (Exception e) {
                callback.onError(new BaseError(BaseError.ERR_FILE, "cannot read firmware " + path));
                return;
            }
            BluetoothDevice device = getConnectedDevice();
            if (device == null) {
                callback.onError(new BaseError(BaseError.ERR_NOT_CONNECTED, "no device connected"));
                return;
            }
            upgrade = callback;
            callback.onStartOTA();
            send(callback, device, firmware, 0);
        });
    }

    private void send(IUpgradeCallback callback, BluetoothDevice device, byte[] firmware, int sent) {
        if (upgrade != callback) return;
        int end = Math.min(firmware.length, sent + BLOCK);
        if (!sendDataToDevice(device, Arrays.copyOfRange(firmware, sent, end))) {
            upgrade = null;
            callback.onError(new BaseError(BaseError.ERR_SEND, "sending to the device failed"));
            return;
        }
        callback.onProgress(1, end * 100f / firmware.length);
        if (end < firmware.length) {
            main.postDelayed(() -> send(callback, device, firmware, end), 10);
            return;
        }
        rebooting = device.getAddress();
        callback.onNeedReconnect(rebooting, false);
        sendDataToDevice(device, new byte[0]);
    }
}
