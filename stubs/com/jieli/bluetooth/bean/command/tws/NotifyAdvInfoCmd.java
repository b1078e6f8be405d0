package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;

/** Stand-in for the earbuds SDK: the device's ADV info notification (cmd 194). */
public class NotifyAdvInfoCmd extends CommandBase<NotifyAdvInfoParam, Object> {
    public NotifyAdvInfoCmd(NotifyAdvInfoParam param) {
        super(194, param);
    }
}
