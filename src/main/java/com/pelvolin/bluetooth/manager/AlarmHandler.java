/*
 * Writes alarm notify and alarm stop events to the debug log under the "AlarmHandler" tag, each
 * message joining the device and the AlarmBean's string forms; nothing else is done with them.
 */
package com.pelvolin.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.device.alarm.AlarmBean;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.utils.JL_Log;

/**
 * Handles the device's alarm events: they are logged.
 */
public class AlarmHandler {
    private static final String TAG = "AlarmHandler";
    public AlarmHandler(RCSPController mController) {
    }

    public void onAlarmNotify(BluetoothDevice device, AlarmBean alarmBean) {
        JL_Log.d(TAG, "onAlarmNotify", device + ": " + alarmBean);
    }

    public void onAlarmStop(BluetoothDevice device, AlarmBean alarmBean) {
        JL_Log.d(TAG, "onAlarmStop", device + ": " + alarmBean);
    }
}
