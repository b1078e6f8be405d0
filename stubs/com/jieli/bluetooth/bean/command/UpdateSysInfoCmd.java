package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;

/** Stand-in for the earbuds SDK: the device's system-info update (cmd 9). */
public class UpdateSysInfoCmd extends CommandBase<UpdateSysInfoParam, Object> {
    public UpdateSysInfoCmd(UpdateSysInfoParam param) {
        super(9, param);
    }
}
