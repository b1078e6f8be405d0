/*
 * Holds at most one gain control, echo canceller and noise suppressor in process-wide fields of a
 * singleton. initVoiceEnhance creates and enables each effect the device reports as available for
 * the given audio session. releaseVoiceEnhance disables, releases and clears them.
 */
package com.melleria.plugin.native_handler.utils

import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor

object AecEffect {
    private var automaticGainControl: AutomaticGainControl? = null
    private var acousticEchoCanceler: AcousticEchoCanceler? = null
    private var noiseSuppressor: NoiseSuppressor? = null

    /**
     * 开启语音增强功能
     */
    @JvmStatic
    fun initVoiceEnhance(audioSessionId: Int) {
        // 自动增益控制
        if (AutomaticGainControl.isAvailable()) {
            // create can return null, and the safe call then leaves the effect unset without
            // enabling anything.
            automaticGainControl = AutomaticGainControl.create(audioSessionId)
            automaticGainControl?.enabled = true
        }

        // 回声消除
        if (AcousticEchoCanceler.isAvailable()) {
            acousticEchoCanceler = AcousticEchoCanceler.create(audioSessionId)
            acousticEchoCanceler?.enabled = true
        }
        // 噪声抑制，降噪
        if (NoiseSuppressor.isAvailable()) {
            noiseSuppressor = NoiseSuppressor.create(audioSessionId)
            noiseSuppressor?.enabled = true
        }
    }

    /**
     * True when any one of the three effects is available on the device.
     */
    @JvmStatic
    val isAvailable: Boolean
        get() = AutomaticGainControl.isAvailable() || NoiseSuppressor.isAvailable()
                || AcousticEchoCanceler.isAvailable()


    /**
     * 释放语音增强功能
     */
    @JvmStatic
    fun releaseVoiceEnhance() {
        // Each effect is disabled, released and nulled in turn, so a second call finds nothing to
        // release.
        automaticGainControl?.enabled = false
        automaticGainControl?.release()
        automaticGainControl = null
        acousticEchoCanceler?.enabled = false
        acousticEchoCanceler?.release()
        acousticEchoCanceler = null
        noiseSuppressor?.enabled = false
        noiseSuppressor?.release()
        noiseSuppressor = null
    }
}
