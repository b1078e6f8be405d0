/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.command.custom;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.CustomParam;

/** A custom command (cmd 255), either way between app and device. */
public class CustomCmd extends CommandBase<CustomParam, CustomParam> {
    public CustomCmd(CustomParam param) {
        super(255, param);
    }
}
