package com.jieli.bluetooth.bean.parameter;

/** Stand-in for the earbuds SDK: the ADV operation a device asks for (0: start broadcasting). */
public class RequestAdvOpParam {
    private final int op;

    public RequestAdvOpParam(int op) {
        this.op = op;
    }

    public int getOp() { return op; }
}
