/*
 * Serves Dart's real-time transcription calls by driving one RTASR object per instanceId, and
 * sends results back through RtAsrFlutterApi. Every host call is only posted to workerHandler, so
 * operations for all instances run one at a time in call order on that handler's thread, while
 * results and errors are posted to mainHandler before they reach Dart. runningStates holds an id
 * from initialize until dispose and says whether it accepts audio; rtAsrInstances holds the RTASR
 * objects that started. The expected order is initialize, start, writes, then commit or stop, then
 * dispose.
 */
package com.example.spark_chain.v3.rtasr

import android.content.Context
import android.os.Handler
import com.example.spark_chain.v3.core.AudioData
import com.example.spark_chain.v3.core.RtAsrConfig
import com.example.spark_chain.v3.core.RtAsrFlutterApi
import com.example.spark_chain.v3.core.RtAsrHostApi
import com.example.spark_chain.v3.core.RtAsrResult
import com.iflytek.sparkchain.core.rtasr.RTASR
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks
import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.ConcurrentHashMap

/**
 * 实时语音转写处理器
 * 管理 RTASR 实例的创建、启动、写入、提交、停止和销毁，与 AsrHandler 相同：
 * Worker 线程处理操作，Main 线程处理回调
 */
class RtAsrHandler(
    private val context: Context,
    private val workerHandler: Handler,
    private val mainHandler: Handler,
    binaryMessenger: BinaryMessenger
) : RtAsrHostApi {

    // 实时转写实例缓存
    private val rtAsrInstances = ConcurrentHashMap<String, RTASR>()

    // 运行状态缓存
    private val runningStates = ConcurrentHashMap<String, Boolean>()

    // Flutter 回调API
    private val flutterApi = RtAsrFlutterApi(binaryMessenger)

    override fun initialize(instanceId: String) {
        // Posting even this mark keeps it ordered before a start posted right after it.
        workerHandler.post {
            // 标记实例为已初始化但未启动，允许 start 调用
            runningStates[instanceId] = false
        }
    }

    override fun start(instanceId: String, config: RtAsrConfig) {
        workerHandler.post {
            try {
                // Only initialize adds the key, so a start before initialize, or after dispose,
                // reports an error instead of creating an instance.
                if (!runningStates.containsKey(instanceId)) {
                    sendError(instanceId, "实例未初始化")
                    return@post
                }
                val rtAsr = RTASR("YOUR_APP_ID")
                rtAsr.registerCallbacks(createRtAsrCallbacks(instanceId))
                // 指定目标语言时开启翻译
                val target = config.targetLanguage
                // An empty target counts like null: no translation settings are applied.
                if (!target.isNullOrEmpty()) {
                    rtAsr.transType("normal")
                    rtAsr.transStrategy(2)
                    rtAsr.targetLang(target)
                }
                rtAsr.lang(config.language)
                // The Dart format "raw" is passed to the SDK as "pcm_s16le"; any other format,
                // such as "opus-wb", passes through unchanged.
                rtAsr.setParams("audio_encode", if (config.audioFormat == "raw") "pcm_s16le" else config.audioFormat)
                rtAsr.vadMdn(2)

                // On a nonzero code the object is never stored, so later writes for this id get
                // the not-running error.
                val startResult = rtAsr.start(instanceId)
                if (startResult == 0) {
                    // When start runs again for an id already present, put returns the previous
                    // RTASR and its callbacks are detached, so only the new one reports.
                    rtAsrInstances.put(instanceId, rtAsr)?.registerCallbacks(null)
                    runningStates[instanceId] = true
                } else {
                    sendError(instanceId, "RTASR启动失败，错误码: $startResult")
                }
            } catch (e: Exception) {
                sendError(instanceId, "RTASR开始失败: ${e.message}")
            }
        }
    }

    override fun write(instanceId: String, audioData: AudioData) {
        workerHandler.post {
            val instance = rtAsrInstances[instanceId]
            if (instance == null || runningStates[instanceId] != true) {
                sendError(instanceId, "RTASR实例未运行")
                return@post
            }
            // The SDK gets a copy of the chunk. A nonzero code is reported to Dart but leaves the
            // instance running.
            val code = instance.write(audioData.data.clone())
            if (code != 0) {
                sendError(instanceId, "音频数据写入失败，错误码: $code")
            }
        }
    }

    /** 结束音频输入，最终结果随后经 onResult 送达 */
    override fun commit(instanceId: String) {
        workerHandler.post {
            val instance = rtAsrInstances[instanceId]
            if (instance == null || runningStates[instanceId] != true) {
                sendError(instanceId, "RTASR实例未运行")
                return@post
            }
            // The flag is cleared first so later writes are refused. Unlike stop, callbacks stay
            // registered, so the final results still arrive.
            runningStates[instanceId] = false
            instance.stop()
        }
    }

    /** 停止转写，之后的结果不再送达 */
    override fun stop(instanceId: String) {
        workerHandler.post {
            val instance = rtAsrInstances[instanceId]
            // Stopping an id that is not running does nothing and reports nothing, unlike write
            // and commit, which send an error.
            if (instance != null && runningStates[instanceId] == true) {
                instance.registerCallbacks(null)
                instance.stop()
                runningStates[instanceId] = false
            }
        }
    }

    override fun dispose(instanceId: String) {
        workerHandler.post {
            // Callbacks are detached before stopping, so nothing more reaches Dart for a disposed
            // id.
            rtAsrInstances.remove(instanceId)?.let { instance ->
                instance.registerCallbacks(null)
                instance.stop()
            }
            // With the state removed, a later start fails until initialize is called again.
            runningStates.remove(instanceId)
        }
    }

    private fun createRtAsrCallbacks(instanceId: String): RTASRCallbacks {
        return object : RTASRCallbacks {
            /**
             * A null text becomes an empty string and an empty translation becomes null, so Dart
             * sees null whenever there is no translation text.
             */
            override fun onResult(result: RTASR.RtAsrResult, usrTag: Any?) {
                // 状态 2 为最终结果，译文仅在设置目标语言时存在
                val rtAsrResult = RtAsrResult(
                    instanceId = instanceId,
                    status = result.status.toLong(),
                    text = result.data ?: "",
                    translation = result.transResult.dst?.ifEmpty { null },
                    isFinal = result.status == 2,
                    errorMessage = null
                )
                mainHandler.post { flutterApi.onResult(rtAsrResult) { } }
            }

            /**
             * Clearing the running flag makes later write and commit calls fail. The error reaches
             * Dart as a final result with status 0 and empty text.
             */
            override fun onError(error: RTASR.RtAsrError, usrTag: Any?) {
                // 与 AsrHandler 相同，SDK 错误经 onResult 送达并带 errorMessage
                runningStates[instanceId] = false
                val rtAsrResult = RtAsrResult(
                    instanceId = instanceId,
                    status = 0L,
                    text = "",
                    isFinal = true,
                    errorMessage = "RTASR错误: code=${error.code}, msg=${error.errMsg}"
                )
                mainHandler.post { flutterApi.onResult(rtAsrResult) { } }
            }

            override fun onBeginOfSpeech() {
            }

            override fun onEndOfSpeech() {
                // End of speech also clears the flag, so audio written after it is refused until
                // start runs again.
                runningStates[instanceId] = false
            }
        }
    }

    /**
     * Failures found by the handler itself go through onError rather than onResult; the send's own
     * result is ignored.
     */
    private fun sendError(instanceId: String, error: String) {
        mainHandler.post { flutterApi.onError(instanceId, error) { } }
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        // Runs at once on the calling thread, not through workerHandler. An exception from one
        // instance is swallowed so the rest are still stopped.
        rtAsrInstances.values.forEach { instance ->
            try {
                instance.registerCallbacks(null)
                instance.stop()
            } catch (e: Exception) {
            }
        }
        rtAsrInstances.clear()
        runningStates.clear()
    }
}
