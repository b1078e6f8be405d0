/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.parameter;

/** The ADV operation a device asks for (0: start broadcasting). */
public class RequestAdvOpParam {
    private final int op;

    public RequestAdvOpParam(int op) {
        this.op = op;
    }

    public int getOp() { return op; }
}
