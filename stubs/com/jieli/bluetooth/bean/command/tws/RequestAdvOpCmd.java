package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.RequestAdvOpParam;

/** Stand-in for the earbuds SDK: the device's request for an ADV operation (cmd 196). */
public class RequestAdvOpCmd extends CommandBase<RequestAdvOpParam, Object> {
    public RequestAdvOpCmd(RequestAdvOpParam param) {
        super(196, param);
    }
}
