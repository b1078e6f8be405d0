/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;

/** The device's ADV info notification (cmd 194). */
public class NotifyAdvInfoCmd extends CommandBase<NotifyAdvInfoParam, Object> {
    public NotifyAdvInfoCmd(NotifyAdvInfoParam param) {
        super(194, param);
    }
}
