/*
 * Carries translation audio between the device and Dart. onStartTranslation stores the callback,
 * bumps translationId and sets working. While working, device audio of type JLA-V2 is decoded per
 * source, JLA-V2 audio from Dart is encoded per source, and Opus audio is sent straight back as a
 * TTS result tagged with the current translationId. Managers are created per data source on first
 * use and share one background HandlerThread. onStopTranslation stops and discards them, so the
 * next start gets fresh managers that capture the new callback.
 */
package com.pelvolin.bluetooth.manager

import android.os.HandlerThread
import com.jieli.bluetooth.bean.translation.AudioData
import com.jieli.bluetooth.bean.translation.TranslationMode
import com.jieli.bluetooth.bean.translation.TranslationResult
import com.jieli.bluetooth.interfaces.rcsp.translation.AITranslationCallback
import com.jieli.bluetooth.interfaces.rcsp.translation.IAITranslationApi

/**
 * The AI-translation api that TranslationImpl takes. While a mode runs, device JLA-V2 audio is
 * decoded through one JLAudioV2ManagerV4 per dataSource out to the decode stream listener, and
 * audio from Dart goes back to the device as a translation result (JLA-V2 through the encoder).
 */
class AITranslationImpl : IAITranslationApi {
    private var decodeStreamListener: OnDecodeStreamCallbackListener? = null
    private var callback: AITranslationCallback? = null
    /**
     * Every access synchronizes on the map itself.
     */
    private val managers = HashMap<Int, JLAudioV2ManagerV4>()
    private val audioStreamThread by lazy { HandlerThread("AITranslationAudio").apply { start() } }
    @Volatile private var working = false
    /**
     * Incremented on each start, so results from different sessions carry different ids.
     */
    @Volatile private var translationId = 0L

    fun setOnDecodeStreamCallbackListener(listener: OnDecodeStreamCallbackListener?) {
        decodeStreamListener = listener
    }

    override fun isWorking(): Boolean = working

    override fun onStartTranslation(mode: TranslationMode, callback: AITranslationCallback) {
        this.callback = callback
        translationId++
        working = true
    }

    override fun onStopTranslation() {
        working = false
        synchronized(managers) {
            managers.values.forEach { it.stopJLAV2DeEnCode() }
            managers.clear()
        }
    }

    override fun onReceiveAudio(data: AudioData) {
        if (working && data.type == AUDIO_TYPE_JLA_V2) manager(data.source).writeDecodeData(data.audioData)
    }

    fun writeJLAV2Data(dataSource: Int?, data: ByteArray) {
        // A null dataSource is treated as source 0.
        if (working) manager(dataSource ?: 0).writeEncodeData(data)
    }

    fun writeOpusData(data: ByteArray) {
        if (working) {
            callback?.onTranslateResult(
                TranslationResult().setId(translationId).setTranslationTTSData(AudioData(0, AUDIO_TYPE_OPUS, data))
            )
        }
    }

    private fun manager(dataSource: Int): JLAudioV2ManagerV4 = synchronized(managers) {
        managers.getOrPut(dataSource) {
            JLAudioV2ManagerV4(dataSource).apply {
                // The lambda lets a manager read translationId whenever it needs it, so it gets
                // the current value, not the one from when it was made.
                startJLAV2DeEnCode(this@AITranslationImpl, callback, decodeStreamListener, audioStreamThread) { translationId }
            }
        }
    }

    interface OnDecodeStreamCallbackListener {
        fun onDecodedDataReceived(data: ByteArray?, dataSource: Int?)
    }

    companion object {
        const val AUDIO_TYPE_OPUS = 2
        const val AUDIO_TYPE_JLA_V2 = 4
    }
}
