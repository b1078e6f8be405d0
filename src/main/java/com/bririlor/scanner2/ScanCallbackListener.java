/*
 * One listener object serves both the scanning library's result callback and ScanBoxView's
 * flashlight tap. It forwards each to a static QRScannerView method together with the stored
 * scanner.
 */
package com.bririlor.scanner2;

import com.bririlor.scanner2.view.ScanBoxView;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.ml.scan.HmsScan;

/** Hands the camera's scan results and the scan box's flashlight taps to one QRScannerView. */
public class ScanCallbackListener implements OnResultCallback, ScanBoxView.ScanBoxClickListener {
    private final QRScannerView scanner;

    public ScanCallbackListener(QRScannerView scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onResult(HmsScan[] result) {
        QRScannerView.handleScanResult(scanner, result);
    }

    @Override
    public void onFlashLightClick() {
        // Called after ScanBoxView has already flipped its own icon state.
        QRScannerView.toggleLight(scanner);
    }
}
