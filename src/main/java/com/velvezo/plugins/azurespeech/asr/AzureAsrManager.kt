package com.velvezo.plugins.azurespeech.asr

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.velvezo.plugins.azurespeech.core.AsrResult
import com.velvezo.plugins.azurespeech.core.AudioData
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrAsrFlutterApi
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrAsrHostApi
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrConfig
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageResult
import com.microsoft.cognitiveservices.speech.CancellationReason
import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream
import io.flutter.plugin.common.BinaryMessenger
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Audio passed to write must be raw PCM in this format: 16000 samples × 2 bytes × 1 channel =
 * 32000 bytes per second.
 */
private const val SAMPLE_RATE = 16000L
private const val BITS_PER_SAMPLE: Short = 16
private const val CHANNELS: Short = 1
/**
 * RUNNING marks partial hypotheses. COMPLETED marks final phrases and the empty isLast result.
 */
private const val STATUS_RUNNING = 1L
private const val STATUS_COMPLETED = 2L

class AzureAsrManager(
    private val context: Context,
    messenger: BinaryMessenger
) : AzureSpeechAsrAsrHostApi {

    companion object {
        private const val TAG = "AzureAsrManager"
    }

    private val flutterApi = AzureSpeechAsrAsrFlutterApi(messenger)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Sessions are keyed by instanceId; calls for an id with no session do nothing.
     */
    private val sessions = ConcurrentHashMap<String, AsrSession>()

    override fun initialize(instanceId: String) {
        sessions[instanceId] = AsrSession(instanceId, flutterApi, mainHandler)
    }

    override fun start(instanceId: String, config: AzureSpeechAsrConfig) {
        sessions[instanceId]?.start(config)
    }

    override fun write(instanceId: String, audioData: AudioData) {
        sessions[instanceId]?.write(audioData)
    }

    override fun commit(instanceId: String) {
        sessions[instanceId]?.commit()
    }

    override fun stop(instanceId: String) {
        sessions[instanceId]?.stop()
    }

    override fun dispose(instanceId: String) {
        sessions.remove(instanceId)?.dispose()
    }

    fun disposeAll() {
        sessions.values.forEach { it.dispose() }
        sessions.clear()
    }

    class AsrSession(
        private val instanceId: String,
        private val flutterApi: AzureSpeechAsrAsrFlutterApi,
        private val mainHandler: Handler
    ) {
        /**
         * One single-thread executor per session, so start, write, commit, stop and recognizer
         * setup run one at a time in submission order, and the plain recognizer fields need no
         * locking between them. The thread is a daemon, so it never keeps the process alive.
         */
        private val executor = Executors.newSingleThreadExecutor { r ->
            Thread(r, "AzureAsr-$instanceId").apply { isDaemon = true }
        }

        private var speechRecognizer: SpeechRecognizer? = null
        private var audioStream: PushAudioInputStream? = null
        private var audioConfig: AudioConfig? = null
        private var speechConfig: SpeechConfig? = null
        private var autoDetectConfig: AutoDetectSourceLanguageConfig? = null

        private val completionSent = AtomicBoolean(false)
        private val isRestarting = AtomicBoolean(false)
        private val isDisposed = AtomicBoolean(false)
        private val executorShutdown = AtomicBoolean(false)
        private var currentConfig: AzureSpeechAsrConfig? = null
        private var isMultiLanguage = false
        private val audioDataBuffer = mutableListOf<ByteArray>() // Bufor dla audio podczas restartu

        /**
         * After dispose, tasks are dropped silently. The flag is checked again when the task runs,
         * because dispose can happen after queueing.
         */
        private fun runOnExecutor(taskName: String, block: () -> Unit) {
            if (isDisposed.get() || executorShutdown.get()) {
                return
            }
            try {
                executor.execute {
                    if (!isDisposed.get()) {
                        block()
                    }
                }
            } catch (e: RejectedExecutionException) {
                // Executor został zamknięty między sprawdzeniem a execute
                executorShutdown.set(true)
            }
        }

        private fun sendError(message: String) {
            mainHandler.post {
                flutterApi.onError(instanceId, message) { }
            }
        }

        private fun sendResult(text: String, status: Long, isLast: Boolean, detectedLang: String? = null) {
            val result = AsrResult(
                instanceId,
                status,
                text,
                isLast,
                null,
                detectedLang
            )
            // Wyniki przekazywane do Fluttera na głównym wątku
            mainHandler.post {
                flutterApi.onResult(result) { }
            }
        }

        /**
         * commit, stop, sessionStopped and canceled can all try to finish one session.
         * compareAndSet lets only the first send the isLast result, until start or
         * createAndStartRecognizer resets the flag.
         */
        private fun signalCompletion() {
            if (completionSent.compareAndSet(false, true)) {
                sendResult("", STATUS_COMPLETED, true)
            }
        }

        /**
         * Recognition is stopped before its stream is closed, and the recognizer is closed before
         * the configs it was built from. Failures while stopping or closing the stream are ignored
         * so teardown still finishes. Pass false when the session continues with a new recognizer.
         */
        private fun stopInternal(sendComplete: Boolean) {
            try {
                speechRecognizer?.stopContinuousRecognitionAsync()?.get()
            } catch (_: Exception) {
            }

            try {
                audioStream?.close()
            } catch (_: Exception) {
            }

            speechRecognizer?.close()
            autoDetectConfig?.close()
            audioConfig?.close()
            speechConfig?.close()
            speechRecognizer = null
            autoDetectConfig = null
            audioConfig = null
            speechConfig = null
            audioStream = null

            if (sendComplete) {
                signalCompletion()
            }
        }

        /**
         * The work is queued, not run inline. When called from start, write tasks already queued
         * run first and see a null audioStream. Multi-language audio is buffered then, and
         * single-language audio is dropped. A queued restart or retry that runs after commit or
         * stop sent completion starts nothing.
         */
        private fun createAndStartRecognizer(config: AzureSpeechAsrConfig) {
            runOnExecutor("createAndStartRecognizer") {
                // Check if disposed
                if (isDisposed.get() || completionSent.get()) {
                    return@runOnExecutor
                }

                try {
                    // Zatrzymaj poprzedni recognizer jeśli istnieje (ale bez wysyłania completion)
                    stopInternal(false)

                    // Reset completionSent dla nowej sesji
                    completionSent.set(false)

                    // Create Speech Config
                    // The azure.speech.host setting, when given, points the SDK at that host instead of the region.
                    speechConfig = System.getProperty("azure.speech.host")?.let { SpeechConfig.fromHost(URI(it), config.subscriptionKey) }
                        ?: SpeechConfig.fromSubscription(config.subscriptionKey, config.region)

                    // Create Audio Stream
                    val audioFormat = AudioStreamFormat.getWaveFormatPCM(SAMPLE_RATE, BITS_PER_SAMPLE, CHANNELS)
                    audioStream = AudioInputStream.createPushStream(audioFormat)
                    audioConfig = AudioConfig.fromStreamInput(audioStream)

                    val languages = config.languages
                    val language = config.language
                    // The listeners below capture this local value, so they keep the mode this
                    // recognizer was built with.
                    val isMultiLang = !languages.isNullOrEmpty()

                    // Create Speech Recognizer with language configuration
                    if (isMultiLang) {
                        // Use AutoDetectSourceLanguageConfig for multiple languages
                        autoDetectConfig = AutoDetectSourceLanguageConfig.fromLanguages(languages)
                        speechRecognizer = SpeechRecognizer(speechConfig, autoDetectConfig, audioConfig)
                    } else {
                        // Use single language
                        if (language == null) {
                            throw IllegalArgumentException("Either 'language' or 'languages' must be specified")
                        }
                        speechConfig?.speechRecognitionLanguage = language
                        speechRecognizer = SpeechRecognizer(speechConfig, audioConfig)
                    }

                    // Setup event handlers
                    speechRecognizer?.recognizing?.addEventListener { _, recognitionEventArgs ->
                        val text = recognitionEventArgs.result?.text ?: ""
                        var detectedLang: String? = null
                        // If detection fails, the text is still sent, with a null language.
                        if (isMultiLang && recognitionEventArgs.result != null) {
                            try {
                                val autoDetectResult = AutoDetectSourceLanguageResult.fromResult(recognitionEventArgs.result)
                                detectedLang = autoDetectResult?.language
                            } catch (_: Exception) {
                            }
                        }
                        if (text.isNotEmpty()) {
                            sendResult(text, STATUS_RUNNING, false, detectedLang)
                        }
                    }

                    speechRecognizer?.recognized?.addEventListener { _, recognitionEventArgs ->
                        val result = recognitionEventArgs.result
                        // Results with any other reason, such as NoMatch, are ignored.
                        if (result != null && result.reason == ResultReason.RecognizedSpeech) {
                            val text = result.text ?: ""
                            var detectedLang: String? = null
                            if (isMultiLang) {
                                try {
                                    val autoDetectResult = AutoDetectSourceLanguageResult.fromResult(result)
                                    detectedLang = autoDetectResult?.language
                                } catch (_: Exception) {
                                }
                            }
                            if (text.isNotEmpty()) {
                                // Final phrases always carry isLast false; only signalCompletion
                                // sends isLast true.
                                sendResult(text, STATUS_COMPLETED, false, detectedLang)
                            }
                            // Automatycznie restartuj sesję po każdym wykryciu mowy dla AutoDetectSourceLanguageConfig
                            if (isMultiLang) {
                                // The restart is queued rather than run inside the event callback.
                                // It then runs in order with pending writes, and the next phrase
                                // is recognized with fresh language detection.
                                runOnExecutor("restartSessionFromRecognized") {
                                    if (isDisposed.get()) {
                                        return@runOnExecutor
                                    }
                                    restartSession()
                                }
                            }
                        }
                    }

                    speechRecognizer?.sessionStopped?.addEventListener { _, _ ->
                        // Nie wysyłaj completion jeśli to był restart
                        if (!isRestarting.get()) {
                            signalCompletion()
                        }
                    }

                    speechRecognizer?.canceled?.addEventListener { _, recognitionEventArgs ->
                        // Nie wysyłaj completion jeśli to był restart
                        if (!isRestarting.get()) {
                            val errorDetails = recognitionEventArgs.errorDetails
                            val errorMessage = errorDetails ?: "Recognition canceled"

                            // An Error cancellation reports the error without a completion. Other
                            // reasons finish the session normally.
                            if (recognitionEventArgs.reason == CancellationReason.Error) {
                                sendError(errorMessage)
                            } else {
                                signalCompletion()
                            }
                        }
                    }

                    // Start continuous recognition
                    speechRecognizer?.startContinuousRecognitionAsync()?.get()

                    // Restart zakończony, teraz możemy pisać audio
                    isRestarting.set(false)

                    // Zapisz bufor audio po zakończeniu generowania configu
                    if (audioDataBuffer.isNotEmpty()) {
                        // The buffer is flushed in arrival order before any later write task runs,
                        // because those tasks share this thread. isRestarting is already false, so
                        // later writes go straight to the stream.
                        audioDataBuffer.forEach { bufferedData ->
                            audioStream?.write(bufferedData)
                        }
                        audioDataBuffer.clear()
                    }
                } catch (e: Exception) {
                    // W przypadku błędu, ustaw isRestarting na false i wyślij błąd
                    isRestarting.set(false)

                    // A single-language failure, including a missing language, is reported to
                    // Flutter. A multi-language failure is not reported; it is retried about every
                    // 100 ms until a recognizer starts or the session is disposed.
                    if (currentConfig != null && !isMultiLanguage) {
                        sendError(e.message ?: e.toString())
                    } else if (currentConfig != null && isMultiLanguage) {
                        // Dla multi-language, spróbuj ponownie utworzyć recognizer po krótkim opóźnieniu
                        runOnExecutor("retryCreateAndStartRecognizer") {
                            if (isDisposed.get()) {
                                return@runOnExecutor
                            }
                            // The sleep holds the only executor thread, so queued writes wait
                            // behind it. dispose's shutdownNow interrupts it.
                            Thread.sleep(100) // Krótkie opóźnienie
                            currentConfig?.let { createAndStartRecognizer(it) }
                        }
                    }
                }
            }
        }

        /**
         * The isRestarting guard drops a second restart while one is pending, and a session whose
         * completion was sent (commit, stop) is not restarted. The flag is set
         * before stopInternal, so the sessionStopped and canceled events raised by stopping are
         * not reported as completion. Writes arriving meanwhile go to audioDataBuffer.
         */
        private fun restartSession() {
            if (isRestarting.get() || completionSent.get()) {
                return
            }

            val config = currentConfig ?: return

            // Oznacz że trwa restart
            isRestarting.set(true)
            // Bez wysyłania completion - to nie jest zakończenie
            stopInternal(false)

            // Uruchom nowy recognizer (async)
            createAndStartRecognizer(config)
        }

        fun start(config: AzureSpeechAsrConfig) {
            runOnExecutor("start") {
                // Check if disposed
                if (isDisposed.get()) {
                    return@runOnExecutor
                }

                // Zapisz config aby móc zrestartować później
                currentConfig = config
                // This must agree with isMultiLang in createAndStartRecognizer: a null or empty
                // list means single-language.
                isMultiLanguage = config.languages != null && config.languages!!.isNotEmpty()

                // Reset restart flag i bufora dla nowej sesji
                isRestarting.set(false)
                completionSent.set(false)
                // Cleared so audio buffered for an earlier session is never flushed into the new
                // recognizer.
                audioDataBuffer.clear()

                createAndStartRecognizer(config)
            }
        }

        fun write(audioData: AudioData) {
            runOnExecutor("write") {
                // Check if disposed
                if (isDisposed.get()) {
                    return@runOnExecutor
                }

                try {
                    val data = audioData.data

                    // Jeśli jesteśmy w trakcie restartu i to jest multi-language,
                    // zapisz audio do bufora zamiast pisać do streamu
                    if (isMultiLanguage && isRestarting.get()) {
                        audioDataBuffer.add(data)
                        return@runOnExecutor
                    }

                    // Write audio to stream (może być null jeśli recognizer nie został jeszcze utworzony)
                    val stream = audioStream
                    if (stream == null) {
                        // Jeśli recognizer nie istnieje jeszcze i to jest multi-language,
                        // zapisz audio do bufora
                        if (isMultiLanguage) {
                            audioDataBuffer.add(data)
                        }
                        return@runOnExecutor
                    }
                    // A failed write is reported, but the session keeps accepting audio.
                    stream.write(data)
                } catch (e: Exception) {
                    sendError(e.message ?: e.toString())
                }
            }
        }

        /**
         * Closing the push stream first marks the end of audio before recognition is stopped. The
         * recognizer objects stay open until stop, dispose or the next start. Completion is sent
         * even if closing fails.
         */
        fun commit() {
            runOnExecutor("commit") {
                // Check if disposed
                if (isDisposed.get()) {
                    return@runOnExecutor
                }

                try {
                    isRestarting.set(false)

                    // Close audio stream to signal end
                    audioStream?.close()

                    // Stop recognition
                    speechRecognizer?.stopContinuousRecognitionAsync()?.get()
                } catch (e: Exception) {
                    sendError(e.message ?: e.toString())
                } finally {
                    signalCompletion()
                }
            }
        }

        fun stop() {
            runOnExecutor("stop") {
                // Check if disposed
                if (isDisposed.get()) {
                    return@runOnExecutor
                }

                try {
                    isRestarting.set(false)
                    // Emits completion at most once, even if sessionStopped also fires while
                    // stopping.
                    stopInternal(true)
                } catch (e: Exception) {
                    sendError(e.message ?: e.toString())
                }
            }
        }

        /**
         * Runs on the caller's thread, not the executor, so teardown does not wait behind queued
         * work. Queued tasks are discarded and the running one is interrupted. No completion
         * result is sent. Repeated calls do nothing.
         */
        fun dispose() {
            // Ustaw isDisposed na true - to zatrzyma przyszłe zadania
            if (!isDisposed.compareAndSet(false, true)) {
                // Already disposed
                return
            }

            isRestarting.set(false)

            // Zatrzymaj recognizer bezpośrednio, nie przez executor
            // Write() sprawdza isDisposed więc nie będzie ponownie próbował pisać
            try {
                stopInternal(false)
            } catch (_: Exception) {
                // Ignoruj błędy podczas zatrzymywania
            } finally {
                // Zamknij executor i przerwij bieżące zadania
                executorShutdown.set(true)
                executor.shutdownNow()
            }
        }
    }
}
