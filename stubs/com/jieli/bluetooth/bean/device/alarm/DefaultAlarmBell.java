/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.device.alarm;

/** One of the device's built-in alarm bells. */
public class DefaultAlarmBell {
    private final int index;
    private final String name;

    public DefaultAlarmBell(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() { return index; }
    public String getName() { return name; }
}
