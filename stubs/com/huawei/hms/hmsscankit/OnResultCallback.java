/* Stand-in for Huawei ScanKit (a camera scanner, not served here): receives the codes of a frame. */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
