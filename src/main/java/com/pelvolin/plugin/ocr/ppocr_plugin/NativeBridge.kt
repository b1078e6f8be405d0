/*
 * Loads the native libraries for OCR in a fixed order and exposes one native call that runs
 * recognition on image bytes.
 */
package com.pelvolin.plugin.ocr.ppocr_plugin

object NativeBridge {
    init {
        // NDK 运行时底层库
        System.loadLibrary("c++_shared")
        // preload Paddle lite shared library before OCR native
        System.loadLibrary("paddle_light_api_shared")
        System.loadLibrary("ppocr_native")
    }

    /**
     * Takes every tuning option as a separate argument, and length is passed alongside the array,
     * not read from it. The result comes back as a String.
     */
    external fun recognize(
        imageBytes: ByteArray,
        length: Int,
        modelDir: String,
        language: String,
        performanceProfile: String,
        useDirectionClassify: Boolean,
        detLongSize: Int,
        scoreThreshold: Double,
        boxThreshold: Double,
        unclipRatio: Double,
        clsRotateThreshold: Double,
        enableTimingLog: Boolean,
        cpuThreadNum: Int
    ): String
}
