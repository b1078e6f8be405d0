/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.device.double_connect;

/** The phones a device is connected to. */
public class ConnectedBtInfo {
}
