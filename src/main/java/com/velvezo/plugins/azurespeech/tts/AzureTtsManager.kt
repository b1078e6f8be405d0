package com.velvezo.plugins.azurespeech.tts

import android.os.Handler
import android.os.Looper
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsFlutterApi
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsHostApi
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsResult
import com.velvezo.plugins.azurespeech.core.AzureSpeechTtsConfig
import com.microsoft.cognitiveservices.speech.CancellationReason
import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechSynthesisCancellationDetails
import com.microsoft.cognitiveservices.speech.SpeechSynthesisOutputFormat
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.AudioOutputStream
import com.microsoft.cognitiveservices.speech.audio.PushAudioOutputStream
import com.microsoft.cognitiveservices.speech.audio.PushAudioOutputStreamCallback
import io.flutter.plugin.common.BinaryMessenger
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Status codes carried in each result sent to Flutter.
 */
private const val STATUS_RUNNING = 1L
private const val STATUS_COMPLETED = 2L

class AzureTtsManager(messenger: BinaryMessenger) : AzureSpeechAsrTtsHostApi {
    private val flutterApi = AzureSpeechAsrTtsFlutterApi(messenger)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val sessions = ConcurrentHashMap<String, TtsSession>()

    override fun initialize(instanceId: String) {
        sessions[instanceId] = TtsSession(
            instanceId = instanceId,
            flutterApi = flutterApi,
            mainHandler = mainHandler
        )
    }

    override fun start(instanceId: String, config: AzureSpeechTtsConfig) {
        // An unknown instanceId is ignored, so start before initialize does nothing.
        sessions[instanceId]?.start(config)
    }

    override fun stop(instanceId: String) {
        sessions[instanceId]?.stop()
    }

    override fun dispose(instanceId: String) {
        sessions.remove(instanceId)?.dispose()
    }

    fun disposeAll() {
        // Each dispose blocks in turn until that session's queued work has finished.
        sessions.values.forEach { it.dispose() }
        sessions.clear()
    }

    companion object {
        private const val TAG = "AzureTtsManager"
    }

    class TtsSession(
        private val instanceId: String,
        private val flutterApi: AzureSpeechAsrTtsFlutterApi,
        private val mainHandler: Handler
    ) {
        /**
         * One thread runs every start, stop and cleanup in submission order, so the unsynchronized
         * fields below are only touched from that thread; stop and dispose only read synthesizer,
         * to stop a running synthesis. It is a daemon so it never keeps the process alive.
         */
        private val executor = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "AzureTts-$instanceId").apply { isDaemon = true }
        }
        @Volatile
        private var synthesizer: SpeechSynthesizer? = null
        private var audioConfig: AudioConfig? = null
        private var speechConfig: SpeechConfig? = null
        private var pushStream: PushAudioOutputStream? = null
        private var audioSink: FlutterAudioSink? = null

        fun start(config: AzureSpeechTtsConfig) {
            executor.execute { startSession(config) }
        }

        fun stop() {
            try {
                // A running synthesis holds the executor until it ends, so it is stopped from here.
                synthesizer?.StopSpeakingAsync()
            } catch (e: Exception) {
            }
            executor.execute { stopSession() }
        }

        fun dispose() {
            try {
                // Stops a running synthesis, then blocks the caller until every task already
                // queued has finished and cleanup has run. Failures are ignored so the executor is
                // always shut down.
                synthesizer?.StopSpeakingAsync()
                executor.submit { stopInternal(false) }.get()
            } catch (e: Exception) {
            } finally {
                executor.shutdownNow()
            }
        }

        private fun startSession(config: AzureSpeechTtsConfig) {
            var success = false
            try {
                // Releases whatever an earlier start left behind without reporting completion, so
                // a restart does not emit a stray final result.
                stopInternal(false)
                audioSink = FlutterAudioSink(instanceId, flutterApi, mainHandler)
                pushStream = AudioOutputStream.createPushStream(audioSink)

                // The azure.speech.host setting, when given, points the SDK at that host instead of the region.
                speechConfig = System.getProperty("azure.speech.host")?.let { SpeechConfig.fromHost(URI(it), config.subscriptionKey) }
                    ?: SpeechConfig.fromSubscription(config.subscriptionKey, config.region)
                speechConfig?.setSpeechSynthesisVoiceName(config.vcn)
                // Raw PCM at 16 kHz, 16-bit mono is 16000 × 2 = 32000 bytes per second of speech,
                // with no header.
                speechConfig?.setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat.Raw16Khz16BitMonoPcm)

                audioConfig = AudioConfig.fromStreamOutput(pushStream)
                synthesizer = SpeechSynthesizer(speechConfig, audioConfig)
                // Once the synthesizer exists, completion is reported even if speaking fails.
                success = true

                val result = synthesizer?.SpeakTextAsync(config.text)?.get()
                // The one report of a canceled synthesis; one that stop or dispose canceled is no error.
                if (result?.reason == ResultReason.Canceled) {
                    val details = SpeechSynthesisCancellationDetails.fromResult(result)
                    if (details.reason != CancellationReason.CancelledByUser) {
                        sendError(details.errorDetails ?: "Synthesis canceled (${details.reason})")
                    }
                }
                result?.close()
            } catch (e: Exception) {
                sendError(e.message ?: e.toString())
            } finally {
                // Completion is reported only once the synthesizer was built. Earlier failures
                // report just the error.
                stopInternal(sendComplete = success)
            }
        }

        private fun stopSession() {
            try {
                // A manual stop reports completion unless closing the sink already did.
                stopInternal(true)
            } catch (e: Exception) {
                sendError(e.message ?: e.toString())
            }
        }

        private fun stopInternal(sendComplete: Boolean) {
            try {
                // Stop failures are swallowed so the stream and native handles below are still
                // closed.
                synthesizer?.StopSpeakingAsync()?.get()
            } catch (e: Exception) {
            }
            try {
                // Closing the stream closes the sink, which would post a final result; without
                // completion the sink is marked closed first.
                if (!sendComplete) audioSink?.isClosed?.set(true)
                pushStream?.close()
            } catch (e: Exception) {
            }
            val sinkClosed = audioSink?.closeIfNeeded() ?: false
            // The synthesizer is closed before the configs it was built from.
            synthesizer?.close()
            audioConfig?.close()
            speechConfig?.close()
            synthesizer = null
            audioConfig = null
            speechConfig = null
            pushStream = null
            audioSink = null
            // The sink already sent the final chunk if it was closed just now.
            if (sendComplete && !sinkClosed) {
                emitCompletion()
            }
        }

        private fun emitCompletion() {
            val result = AzureSpeechAsrTtsResult(
                instanceId = instanceId,
                status = STATUS_COMPLETED,
                audioData = null,
                isLastAudioChunk = true,
                error = null
            )
            mainHandler.post { flutterApi.onResult(result) {} }
        }

        private fun sendError(message: String) {
            mainHandler.post { flutterApi.onError(instanceId, message) {} }
        }
    }

    class FlutterAudioSink(
        private val instanceId: String,
        private val flutterApi: AzureSpeechAsrTtsFlutterApi,
        private val mainHandler: Handler
    ) : PushAudioOutputStreamCallback() {
        internal val isClosed = AtomicBoolean(false)

        override fun write(dataBuffer: ByteArray?): Int {
            // Null or empty writes post nothing and report zero bytes taken.
            if (dataBuffer == null || dataBuffer.isEmpty()) {
                return 0
            }
            // The posted result keeps its own bytes even if the caller reuses the array before the
            // main thread runs.
            val buffer = dataBuffer.copyOf()
            val result = AzureSpeechAsrTtsResult(
                instanceId = instanceId,
                status = STATUS_RUNNING,
                audioData = buffer,
                isLastAudioChunk = false,
                error = null
            )
            // Flutter channel calls are made from the main thread, so results are posted there.
            mainHandler.post { flutterApi.onResult(result) {} }
            // Reports the whole buffer as accepted.
            return buffer.size
        }

        override fun close() {
            closeIfNeeded()
        }

        /** Sends the final result once; returns true only for the call that closed the sink. */
        fun closeIfNeeded(): Boolean {
            // Only the first caller sees false-to-true here, so the final result is posted at most
            // once per sink.
            if (!isClosed.compareAndSet(false, true)) {
                return false
            }
            val result = AzureSpeechAsrTtsResult(
                instanceId = instanceId,
                status = STATUS_COMPLETED,
                audioData = null,
                isLastAudioChunk = true,
                error = null
            )
            mainHandler.post { flutterApi.onResult(result) {} }
            return true
        }
    }
}
