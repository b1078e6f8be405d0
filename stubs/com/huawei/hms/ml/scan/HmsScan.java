/* Stand-in for Huawei ScanKit (a camera scanner, not served here): one code found in a frame. */
package com.huawei.hms.ml.scan;

public class HmsScan {
    public final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }
}
