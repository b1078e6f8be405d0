/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.device.eq;

import java.util.List;

/** The device's EQ presets over shared band frequencies. */
public class EqPresetInfo {
    private final int[] freqs;
    private final List<EqInfo> eqInfos;

    public EqPresetInfo(int[] freqs, List<EqInfo> eqInfos) {
        this.freqs = freqs;
        this.eqInfos = eqInfos;
    }

    public int getNumber() { return eqInfos.size(); }
    public int[] getFreqs() { return freqs; }
    public List<EqInfo> getEqInfos() { return eqInfos; }
}
