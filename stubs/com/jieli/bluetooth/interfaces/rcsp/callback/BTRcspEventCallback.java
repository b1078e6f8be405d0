/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.alarm.AlarmBean;
import com.jieli.bluetooth.bean.device.double_connect.ConnectedBtInfo;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl;

/** Bluetooth and RCSP (device) events, on the main looper. */
public class BTRcspEventCallback extends BluetoothCallbackImpl {
    public void onSwitchConnectedDevice(BluetoothDevice device) {}

    public void onConnectedBtInfo(BluetoothDevice device, ConnectedBtInfo info) {}

    /** A command the device sent of itself. */
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {}

    public void onEqChange(BluetoothDevice device, EqInfo info) {}

    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo info) {}

    public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode) {}

    public void onPhoneCallStatusChange(BluetoothDevice device, int status) {}

    public void onAlarmNotify(BluetoothDevice device, AlarmBean alarmBean) {}

    public void onAlarmStop(BluetoothDevice device, AlarmBean alarmBean) {}

    public void onDeviceRequestOp(BluetoothDevice device, int op) {}
}
