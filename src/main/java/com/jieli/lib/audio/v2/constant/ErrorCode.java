/*
 * Defines the SDK's integer error codes and turns any code into a short English description. Zero
 * means success, 0x01 to 0x07 are ordinary failures, and 0x80 marks an SDK that has been released.
 */
package com.jieli.lib.audio.v2.constant;

/**
 * SDK错误码列表
 */
public class ErrorCode {

    /**
     * 无错误
     */
    public static final int ERR_NONE                = 0;
    /**
     * 未初始化
     */
    public static final int ERR_NOT_INIT            = 0x01;
    /**
     * 非法参数
     */
    public static final int ERR_INVALID_PARAM       = 0x02;
    /**
     * 正在操作中
     */
    public static final int ERR_IN_PROGRESS         = 0x03;
    /**
     * IO操作相关异常错误
     */
    public static final int ERR_IO_EXCEPTION        = 0x04;
    /**
     * 打开文件失败
     */
    public static final int ERR_OPEN_FILE           = 0x05;
    /**
     * 内存分配失败
     */
    public static final int ERR_MALLOC_FAIL         = 0x06;
    /**
     * 数据故障
     */
    public static final int ERR_WRONG_DATA         = 0x07;
    /**
     * SDK已被释放
     */
    public static final int ERR_SDK_RELEASE         = 0x80;

    /**
     * 返回错误描述 - 英文
     * @param errorCode 错误码
     * @return 英文描述
     */
    public static String printErrorCode(int errorCode) {
        // Each case returns a fixed English phrase matched on the constant values, so two
        // constants given the same value would fail to compile as duplicate case labels.
        switch (errorCode) {
            case ERR_NONE:
                return "Success";
            case ERR_NOT_INIT:
                return "Uninitialized";
            case ERR_INVALID_PARAM:
                return "Parameter Error";
            case ERR_IN_PROGRESS:
                return "Operation in progress";
            case ERR_IO_EXCEPTION:
                return "IO Exception";
            case ERR_OPEN_FILE:
                return "Failed to open file.";
            case ERR_MALLOC_FAIL:
                return "Failed to allocate space.";
            case ERR_WRONG_DATA:
                return "Wrong Data.";
            case ERR_SDK_RELEASE:
                return "SDK has been destroyed.";
            default:
                // Any value without a case, such as 0x08 or a negative number, still yields text
                // rather than null; for 8 the result is "Unknown code : 8".
                return "Unknown code : ".concat(String.valueOf(errorCode));
        }
    }


}
