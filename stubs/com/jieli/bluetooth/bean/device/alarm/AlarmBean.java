package com.jieli.bluetooth.bean.device.alarm;

/** Stand-in for the earbuds SDK: an alarm of the device. */
public class AlarmBean {
}
