/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.utils;

/** Byte and hex conversions. */
public class CHexConver {
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    public static String byte2HexStr(byte[] data, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) hex.append(String.format("%02X", data[i]));
        return hex.toString();
    }
}
