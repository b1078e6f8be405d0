/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.base;

/** An error with its code and message. */
public class BaseError {
    public static final int ERR_NOT_CONNECTED = 0x1001, ERR_PARAM = 0x1002, ERR_TIMEOUT = 0x1003, ERR_STATE = 0x1004;
    private final int code;
    private final String message;

    public BaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }

    @Override
    public String toString() {
        return "BaseError{code=" + code + ", message=" + message + "}";
    }
}
