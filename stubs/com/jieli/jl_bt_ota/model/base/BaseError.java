/* Stand-in for the earbuds' vendor OTA SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.jl_bt_ota.model.base;

/** An upgrade error. */
public class BaseError {
    public static final int ERR_FILE = 0x4001, ERR_NOT_CONNECTED = 0x4002, ERR_SEND = 0x4003;
    private final int code;
    private final String message;

    public BaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
}
