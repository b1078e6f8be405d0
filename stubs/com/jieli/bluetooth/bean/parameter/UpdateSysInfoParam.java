/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.AttrBean;
import java.util.List;

/** A system-info update, its function and attributes. */
public class UpdateSysInfoParam {
    private final byte function;
    private final List<AttrBean> attrBeanList;

    public UpdateSysInfoParam(byte function, List<AttrBean> attrBeanList) {
        this.function = function;
        this.attrBeanList = attrBeanList;
    }

    public byte getFunction() { return function; }
    public List<AttrBean> getAttrBeanList() { return attrBeanList; }
}
