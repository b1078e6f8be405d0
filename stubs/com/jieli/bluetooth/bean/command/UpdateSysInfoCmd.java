/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;

/** The device's system-info update (cmd 9). */
public class UpdateSysInfoCmd extends CommandBase<UpdateSysInfoParam, Object> {
    public UpdateSysInfoCmd(UpdateSysInfoParam param) {
        super(9, param);
    }
}
