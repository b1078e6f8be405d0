/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.device.alarm;

/** An alarm of the device. */
public class AlarmBean {
}
