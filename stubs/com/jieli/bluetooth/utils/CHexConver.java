package com.jieli.bluetooth.utils;

/** Stand-in for the earbuds SDK: byte and hex conversions. */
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
