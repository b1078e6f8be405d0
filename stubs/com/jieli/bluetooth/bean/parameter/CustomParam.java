package com.jieli.bluetooth.bean.parameter;

/** Stand-in for the earbuds SDK: the payload of a custom command. */
public class CustomParam {
    private final byte[] data;

    public CustomParam(byte[] data) {
        this.data = data;
    }

    public byte[] getData() { return data; }
}
