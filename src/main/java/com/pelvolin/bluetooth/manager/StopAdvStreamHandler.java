/*
 * Turns off a device's advertising over RCSP the first time that device sends command 194,
 * remembering its address so repeat notifications trigger no further requests. A connection status
 * change removes the address, so the next notification turns advertising off again.
 */
package com.pelvolin.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.impl.rcsp.RCSPController;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到设备的广播信息通知后，通过RCSP协议关闭该设备的广播（每个设备只处理一次）
 */
public class StopAdvStreamHandler {
     private final RCSPController mController;
    /**
     * Holds addresses as strings; contains and remove compare by value, so each device has at most
     * one entry.
     */
    private final List<String> blockList = new ArrayList<>();
    public StopAdvStreamHandler(RCSPController mController) {
         this.mController = mController;
    }

    public void onConnection(BluetoothDevice device, int status) {
        // 设备连接状态变化时移除屏蔽记录
        blockList.remove(device.getAddress());
    }

    // 处理设备广播信息通知
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
        int cmdID = command.getId();
        switch (cmdID) {
            case 194: {
                if (!blockList.contains(device.getAddress())) {
                    blockList.add(device.getAddress());
                    mController.controlAdvBroadcast(device, false,null);
                }
            }
            break;
        }
    }
}
