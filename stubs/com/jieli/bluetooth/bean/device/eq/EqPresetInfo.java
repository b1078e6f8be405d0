package com.jieli.bluetooth.bean.device.eq;

import java.util.List;

/** Stand-in for the earbuds SDK: the device's EQ presets over shared band frequencies. */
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
