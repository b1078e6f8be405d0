/*
 * Connects a Flutter host API to SparkChain online TTS engines and keeps one OnlineTTS per
 * instanceId in a concurrent map. Each public operation posts its work to workerHandler, so
 * initialize, start, stop and dispose run on that handler in the order they were posted. Failures
 * go back to Dart through flutterApi.onError, and every Dart call is posted to mainHandler. The
 * expected order is initialize, then one or more starts, then stop and dispose. Audio comes back
 * through the callbacks created for each start call, is optionally decoded from opus-wb, and is
 * forwarded as a TtsResult.
 */
package com.example.spark_chain.v3.tts

import android.content.Context
import android.os.Handler
import com.example.spark_chain.v3.core.TtsConfig
import com.example.spark_chain.v3.core.TtsFlutterApi
import com.example.spark_chain.v3.core.TtsHostApi
import com.example.spark_chain.v3.core.TtsResult
import com.iflytek.sparkchain.core.tts.OnlineTTS
import com.iflytek.sparkchain.core.tts.TTS
import com.iflytek.sparkchain.core.tts.TTSCallbacks
import com.pelvolin.voice.Engine
import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.ConcurrentHashMap

/**
 * TTS处理器
 */
class TtsHandler(
    private val context: Context,
    private val workerHandler: Handler,
    val mainHandler: Handler,
    binaryMessenger: BinaryMessenger
) : TtsHostApi {

    /**
     * Calls into Dart; every use of it in this class is first posted to mainHandler.
     */
    private val flutterApi = TtsFlutterApi(binaryMessenger)

    // 存储多个TTS实例（基于instanceId）
    private val activeInstances = ConcurrentHashMap<String, OnlineTTS>()

    companion object {
        private const val TAG = "TtsHandler"
    }

    /**
     * TTS上下文数据类 - 用于onResult回调
     */
    data class TtsContextData(
        val instanceId: String,
        val tag: String,
        val enableDecode: Boolean
    )
    
    /**
     * The engine is created on the worker thread, so a start posted after this call finds the new
     * entry; if the constructor throws, put never runs and any earlier engine for this id stays.
     */
    override fun initialize(instanceId: String) {
        workerHandler.post {
            try {
                val ttsEngine = OnlineTTS("xiaoyan")
                // Any engine already stored under this id is replaced, and detached and stopped.
                activeInstances.put(instanceId, ttsEngine)?.apply { registerCallbacks(null); stop() }
            } catch (e: Exception) {
                mainHandler.post {
                    // Success replies are ignored and failures are turned into a string that is
                    // not used, so Dart-side delivery problems are not passed on; the same reply
                    // handling repeats below.
                    flutterApi.onError(instanceId, "TTS初始化失败: ${e.message}") { result ->
                        result.onSuccess { }
                        result.onFailure { error -> error.toString() }
                    }
                }
            }
        }
    }

    /**
     * 启动语音合成
     */
    override fun start(instanceId: String, config: TtsConfig) {
        workerHandler.post {
            try {
                // This is a lookup only; a missing id means initialize never ran or dispose
                // already removed it, and the early return skips all configuration.
                val ttsEngine = activeInstances[instanceId]
                if (ttsEngine == null) {
                    mainHandler.post {
                        flutterApi.onError(instanceId, "实例未初始化") { result ->
                            result.onSuccess { }
                            result.onFailure { error -> error.toString() }
                        }
                    }
                    return@post
                }

                // 配置TTS参数
                ttsEngine.vcn(config.voice)
                ttsEngine.aue(config.audioFormat)
                // Numeric settings are narrowed with toInt; for a Double such as 50.9 this gives
                // 50.
                ttsEngine.speed(config.speed.toInt())
                ttsEngine.pitch(config.pitch.toInt())
                ttsEngine.volume(config.volume.toInt())
                ttsEngine.bgs(0)

                // 仅在lame格式下设置sfl
                if (config.audioFormat == "lame") {
                    // Applied only when audioFormat is exactly "lame"; the comparison is
                    // case-sensitive.
                    ttsEngine.sfl(1)
                }

                // 注册回调
                ttsEngine.registerCallbacks(createTTSCallbacks(instanceId, config))

                // 启动合成
                val code = ttsEngine.aRun(
                    config.text,
                    TtsContextData(
                        instanceId = instanceId,
                        tag = config.tag,
                        enableDecode = config.enableDecode
                    )
                )
                // The engine's return code is only compared with zero; on zero nothing more
                // happens here, and output arrives through the callbacks registered just before
                // aRun.
                if (code != 0) {
                    mainHandler.post {
                        flutterApi.onError(instanceId, "TTS启动失败，错误码: $code") { result ->
                            result.onSuccess { }
                            result.onFailure { error -> error.toString() }
                        }
                    }
                }
                // 直接进入 onResult 回调进行音频与转码处理
            } catch (e: Exception) {
                mainHandler.post {
                    flutterApi.onError(instanceId, "TTS开始失败: ${e.message}") { result ->
                        result.onSuccess { }
                        result.onFailure { error -> error.toString() }
                    }
                }
            }
        }
    }
    
    /**
     * 停止TTS合成
     */
    override fun stop(instanceId: String) {
        workerHandler.post {
            try {
                // Stop leaves the engine in the map, so start can run again on the same id without
                // initialize; an unknown id is ignored without an error.
                val ttsEngine = activeInstances[instanceId]
                if (ttsEngine != null) {
                    ttsEngine.stop()
                }
            } catch (e: Exception) {
                mainHandler.post {
                    flutterApi.onError(instanceId, "TTS停止失败: ${e.message}") { result ->
                        result.onSuccess { }
                        result.onFailure { error -> error.toString() }
                    }
                }
            }
        }
    }

    override fun dispose(instanceId: String) {
        workerHandler.post {
            try {
                // Because the entry is removed first, later start calls for this id get the
                // not-initialized error; callbacks are detached before stop is requested.
                val ttsEngine = activeInstances.remove(instanceId)
                if (ttsEngine != null) {
                    ttsEngine.registerCallbacks(null)
                    ttsEngine.stop()
                }
            } catch (e: Exception) {
                mainHandler.post {
                    flutterApi.onError(instanceId, "TTS实例销毁失败: ${e.message}") { result ->
                        result.onSuccess { }
                        result.onFailure { error -> error.toString() }
                    }
                }
            }
        }
    }
    
    /**
     * 创建TTS回调（含音频格式转换）
     */
    private fun createTTSCallbacks(instanceId: String, config: TtsConfig): TTSCallbacks {
        // The callbacks capture instanceId and config from one start call, so each start replaces
        // the previous set; usrContext, which is the TtsContextData passed to aRun, is not read.
        return object : TTSCallbacks {
            override fun onResult(result: TTS.TTSResult, usrContext: Any?) {
                try {
                    // A null data field throws here and is reported with code -1.
                    val originalData = result.data!!

                    // 处理音频数据（opus->pcm 转换）
                    val processedData = if (originalData.isNotEmpty()
                                            && config.audioFormat == "opus-wb"
                                            && config.enableDecode) {
                        Engine.decode(originalData)
                    } else {
                        originalData
                    }
                    
                    // 构建发送给Flutter的结果
                    val ttsResult = TtsResult(
                        instanceId = instanceId,
                        status = result.status.toLong(),
                        data = processedData, // 使用转换后的数据
                        isCompleted = result.status == 2,
                        errorMessage = null
                    )
                    
                    // The result is built on the callback thread and only its delivery is posted;
                    // isCompleted is true exactly when status equals 2.
                    mainHandler.post {
                        flutterApi.onResult(ttsResult) { reply ->
                            reply.onSuccess { }
                            reply.onFailure { error -> error.toString() }
                        }
                    }
                    
                } catch (e: Exception) {
                    handleTTSError(instanceId, -1, "结果处理异常: ${e.message}", "")
                }
            }
            
            override fun onError(error: TTS.TTSError, usrContext: Any?) {
                try {
                    val errorCode = error.code
                    val errorMessage = error.errMsg
                    val sid = error.sid

                    // A null errMsg or sid throws on the non-null assertion, and the catch then
                    // reports code -1 with the exception text instead of the engine's code.
                    handleTTSError(instanceId, errorCode, errorMessage!!, sid!!)

                } catch (e: Exception) {
                    handleTTSError(instanceId, -1, "错误处理异常: ${e.message}", "")
                }
            }
        }
    }
    
    /**
     * 处理TTS错误
     */
    private fun handleTTSError(instanceId: String, code: Int, message: String, sid: String) {
        // Combines code, message and sid into one string; local exceptions pass an empty sid,
        // giving "sid=" at the end.
        val errorMsg = "TTS错误: code=$code, msg=$message, sid=$sid"
        mainHandler.post {
            flutterApi.onError(instanceId, errorMsg) { result ->
                result.onSuccess { }
                result.onFailure { error -> error.toString() }
            }
        }
    }
    
    /**
     * 清理资源
     */
    fun cleanup() {
        // 清理所有实例
        activeInstances.forEach { (_, ttsEngine) ->
            try {
                // Unlike dispose, this runs directly on the caller's thread rather than through
                // workerHandler, and exceptions are swallowed per engine so one failing stop does
                // not block the rest.
                ttsEngine.registerCallbacks(null)
                ttsEngine.stop()
            } catch (e: Exception) {
                // 静默处理清理异常
            }
        }
        // Once the map is empty, any later start call reports not-initialized until initialize
        // runs again for that id.
        activeInstances.clear()
    }
}
