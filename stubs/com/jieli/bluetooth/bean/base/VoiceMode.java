/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.base;

/** A voice (noise control) mode and its left and right levels. */
public class VoiceMode {
    private int mode, leftMax, leftCurVal, rightMax, rightCurVal;

    /** 9 bytes: the mode, then left max, left value, right max, right value, each 2 bytes big-endian. */
    public static VoiceMode parse(byte[] data) {
        VoiceMode voiceMode = new VoiceMode();
        voiceMode.mode = data[0] & 0xFF;
        voiceMode.leftMax = u16(data, 1);
        voiceMode.leftCurVal = u16(data, 3);
        voiceMode.rightMax = u16(data, 5);
        voiceMode.rightCurVal = u16(data, 7);
        return voiceMode;
    }

    private static int u16(byte[] data, int at) {
        return (data[at] & 0xFF) << 8 | (data[at + 1] & 0xFF);
    }

    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public int getLeftMax() { return leftMax; }
    public void setLeftMax(int leftMax) { this.leftMax = leftMax; }
    public int getLeftCurVal() { return leftCurVal; }
    public void setLeftCurVal(int leftCurVal) { this.leftCurVal = leftCurVal; }
    public int getRightMax() { return rightMax; }
    public void setRightMax(int rightMax) { this.rightMax = rightMax; }
    public int getRightCurVal() { return rightCurVal; }
    public void setRightCurVal(int rightCurVal) { this.rightCurVal = rightCurVal; }
}
