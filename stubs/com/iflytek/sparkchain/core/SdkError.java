/* Stand-in for the SparkChain SDK (vendor AAR, not served): what every engine's error carries. */
package com.iflytek.sparkchain.core;

public abstract class SdkError {
    private final int code;
    private final String errMsg;
    private final String sid;

    protected SdkError(int code, String errMsg, String sid) {
        this.code = code;
        this.errMsg = errMsg;
        this.sid = sid;
    }

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getSid() {
        return sid;
    }
}
