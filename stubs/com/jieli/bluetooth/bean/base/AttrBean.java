package com.jieli.bluetooth.bean.base;

/** Stand-in for the earbuds SDK: one attribute (type and data) of a device's system info. */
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
