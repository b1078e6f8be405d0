/*
 * On a successful RCSP action, refreshes the shared DeviceInfo holder from the controller and asks
 * the current device to play the first entry of its default alarm bell list. The holder is a
 * Ref.ObjectRef, so the caller sees the refreshed DeviceInfo after onSuccess runs.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.device.DeviceInfo
import com.jieli.bluetooth.bean.device.alarm.AuditionParam
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import kotlin.jvm.internal.Ref

/**
 * 成功后试听第一个默认闹钟铃声
 */
class AlarmAuditionCallback(private val deviceInfo: Ref.ObjectRef<DeviceInfo?>, private val  currentDevice: BluetoothDevice)  : OnRcspActionCallback<Boolean> {
    override fun onSuccess(device: BluetoothDevice?, message: Boolean?) {
        // 获取闹钟默认列表
        deviceInfo.element = RCSPController.getInstance().deviceInfo
        // The non-null assertion and index 0 require the controller to hold DeviceInfo with at
        // least one default bell, or this throws.
        val alarmDefaultBells = deviceInfo.element!!.alarmDefaultBells
        val auditionParam = AuditionParam()
        auditionParam.type = 0
        auditionParam.dev = 0
        auditionParam.cluster = alarmDefaultBells[0].index
        auditionParam.name = alarmDefaultBells[0].name
        // Passing null as the callback leaves the outcome of the audition request unobserved.
        RCSPController.getInstance().auditionAlarmBell(currentDevice, auditionParam, null)
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
    }
}
