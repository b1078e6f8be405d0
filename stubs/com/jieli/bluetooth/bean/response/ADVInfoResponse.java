/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.response;

import java.util.ArrayList;
import java.util.List;

/** An earbud pair's ADV (settings and battery) info. */
public class ADVInfoResponse {
    private int pid, vid, uid, leftDeviceQuantity, rightDeviceQuantity, chargingBinQuantity;
    private boolean leftCharging, rightCharging, deviceCharging;
    /**
     * No setters exist for the language, in-ear setting, modes and mic channel, so every earbud
     * reports these fixed defaults, whereas the SDK's class carries whatever the device sends.
     */
    private String deviceName = "", language = "zh-CN";
    private int micChannel, workModel, inEarSettings = 1, modes = 0b111;
    private List<KeySettings> keySettingsList = new ArrayList<>();
    private List<LedSettings> ledSettingsList = new ArrayList<>();

    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }
    public int getVid() { return vid; }
    public void setVid(int vid) { this.vid = vid; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public int getLeftDeviceQuantity() { return leftDeviceQuantity; }
    public void setLeftDeviceQuantity(int quantity) { leftDeviceQuantity = quantity; }
    public boolean isLeftCharging() { return leftCharging; }
    public void setLeftCharging(boolean charging) { leftCharging = charging; }
    public int getRightDeviceQuantity() { return rightDeviceQuantity; }
    public void setRightDeviceQuantity(int quantity) { rightDeviceQuantity = quantity; }
    public boolean isRightCharging() { return rightCharging; }
    public void setRightCharging(boolean charging) { rightCharging = charging; }
    public int getChargingBinQuantity() { return chargingBinQuantity; }
    public void setChargingBinQuantity(int quantity) { chargingBinQuantity = quantity; }
    public boolean isDeviceCharging() { return deviceCharging; }
    public void setDeviceCharging(boolean charging) { deviceCharging = charging; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public int getMicChannel() { return micChannel; }
    public int getWorkModel() { return workModel; }
    public void setWorkModel(int workModel) { this.workModel = workModel; }
    public int getInEarSettings() { return inEarSettings; }
    public String getLanguage() { return language; }
    public int getModes() { return modes; }
    public List<KeySettings> getKeySettingsList() { return keySettingsList; }
    public void setKeySettingsList(List<KeySettings> list) { keySettingsList = list; }
    public List<LedSettings> getLedSettingsList() { return ledSettingsList; }

    /** What a key gesture (action) on an earbud's key does (function). */
    public static class KeySettings {
        private int keyNum, action, function;

        public int getKeyNum() { return keyNum; }
        public void setKeyNum(int keyNum) { this.keyNum = keyNum; }
        public int getAction() { return action; }
        public void setAction(int action) { this.action = action; }
        public int getFunction() { return function; }
        public void setFunction(int function) { this.function = function; }
    }

    /** The LED effect shown in a scene. */
    public static class LedSettings {
        private final int scene, effect;

        public LedSettings(int scene, int effect) {
            this.scene = scene;
            this.effect = effect;
        }

        public int getScene() { return scene; }
        public int getEffect() { return effect; }
    }
}
