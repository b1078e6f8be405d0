/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean;

/** The connection options RCSPController is configured with. */
public class BluetoothOption {
    private int priority;
    private boolean skipNoNameDev = true, useMultiDevice, useDeviceAuth = true;
    private int timeoutMs = 30000;

    public static BluetoothOption createDefaultOption() {
        return new BluetoothOption();
    }

    public BluetoothOption setPriority(int priority) { this.priority = priority; return this; }
    public boolean isSkipNoNameDev() { return skipNoNameDev; }
    public BluetoothOption setSkipNoNameDev(boolean skip) { skipNoNameDev = skip; return this; }
    public boolean isUseMultiDevice() { return useMultiDevice; }
    public BluetoothOption setUseMultiDevice(boolean use) { useMultiDevice = use; return this; }
    public BluetoothOption setUseDeviceAuth(boolean use) { useDeviceAuth = use; return this; }
    public BluetoothOption setTimeoutMs(int timeoutMs) { this.timeoutMs = timeoutMs; return this; }
}
