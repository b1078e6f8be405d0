/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.base;

/** One attribute (type and data) of a device's system info. */
public class AttrBean {
    private final int type;
    private final byte[] attrData;

    public AttrBean(int type, byte[] attrData) {
        this.type = type;
        this.attrData = attrData;
    }

    public int getType() { return type; }
    public byte[] getAttrData() { return attrData; }
}
