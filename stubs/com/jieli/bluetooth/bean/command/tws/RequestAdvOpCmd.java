/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.RequestAdvOpParam;

/** The device's request for an ADV operation (cmd 196). */
public class RequestAdvOpCmd extends CommandBase<RequestAdvOpParam, Object> {
    public RequestAdvOpCmd(RequestAdvOpParam param) {
        super(196, param);
    }
}
