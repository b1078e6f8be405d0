/*
 * Bridges a Flutter host API to SparkChain speech recognition sessions, each keyed by a string
 * instance id. Every host call is posted onto the worker handler, and every report back to Flutter
 * is posted onto the main handler. Three concurrent maps hold each session's ASR object, running
 * flag and audio format, and they are read and written by worker tasks, SDK callbacks and cleanup.
 * A session goes through initialize, start, then write and commit while it runs, and finally
 * dispose. Failures are sent through flutterApi.onError rather than returned to the caller.
 */
package com.example.spark_chain.v3.asr

import android.content.Context
import android.os.Handler
import com.example.spark_chain.v3.core.AsrConfig
import com.example.spark_chain.v3.core.AsrFlutterApi
import com.example.spark_chain.v3.core.AsrHostApi
import com.example.spark_chain.v3.core.AsrResult
import com.example.spark_chain.v3.core.AudioData
import com.example.spark_chain.v3.core.FlutterError
import com.iflytek.sparkchain.core.asr.ASR
import com.iflytek.sparkchain.core.asr.AsrCallbacks
import com.iflytek.sparkchain.core.asr.AudioAttributes
import com.pelvolin.voice.Engine
import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.ConcurrentHashMap

/**
 * 语音识别处理器
 * 管理 ASR 实例的创建、启动、停止和销毁
 * 使用 Worker 线程处理操作，Main 线程处理回调
 */
class AsrHandler(
    private val context: Context,
    private val workerHandler: Handler,
    private val mainHandler: Handler,
    binaryMessenger: BinaryMessenger
) : AsrHostApi {

    companion object {
        private const val TAG = "AsrHandler"
        
        // 默认配置
        private const val DEFAULT_SAMPLE_RATE = 16000
        /**
         * Fixed audio shape handed to AudioAttributes in start: 16000 Hz, one channel, 16-bit
         * samples. Only the encoding is taken from the config.
         */
        private const val DEFAULT_CHANNELS = 1
        private const val DEFAULT_BIT_DEPTH = 16
        private const val DEFAULT_ACCENT = "mandarin"
        private const val DEFAULT_DOMAIN = "iat"
        /**
         * Fallback format in write when no format is recorded for an id. Any format other than
         * "opus-wb" sends the bytes unchanged.
         */
        private const val DEFAULT_AUE = "raw"
        
        // DWA 配置
        private const val DWA_WPGS = "wpgs"
    }

    // 语音识别实例缓存
    private val asrInstances = ConcurrentHashMap<String, ASR>()
    
    // 运行状态缓存
    private val runningStates = ConcurrentHashMap<String, Boolean>()
    
    // 音频格式缓存
    private val audioFormats = ConcurrentHashMap<String, String>()

    // Flutter 回调API
    private val flutterApi = AsrFlutterApi(binaryMessenger)

    /**
     * 初始化语音识别实例
     * 使用 Worker 线程执行初始化操作
     */
    override fun initialize(instanceId: String) {
        // Only creates the runningStates entry with false. start checks whether the key exists,
        // not its value, so an id becomes startable once this task has run. Tasks posted to the
        // same handler run in order, so an initialize followed by start is seen in that order.
        workerHandler.post {
            try {
                // 标记实例为已初始化但未启动，允许 start 调用
                runningStates[instanceId] = false
            } catch (e: Exception) {
                mainHandler.post {
                    flutterApi.onError(
                        instanceId,
                        "ASR初始化失败: ${e.message}"
                    ) { }
                }
            }
        }
    }

    /**
     * 启动语音识别
     * 使用 Worker 线程执行启动操作，回调在 Main 线程
     */
    override fun start(instanceId: String, config: AsrConfig) {
        workerHandler.post {
            try {
                // An id never passed to initialize, or already disposed, gets an error and no ASR
                // is built.
                if (!runningStates.containsKey(instanceId)) {
                    val error = "实例未初始化"
                    
                    mainHandler.post {
                        flutterApi.onError(
                            instanceId,
                            error
                        ) { }
                    }
                } else {
                    val language = config.language
                    val accent = config.accent
                    // A fresh ASR is built on every start from the config's language and accent
                    // and the fixed "iat" domain.
                    val asrInstance = ASR(language, DEFAULT_DOMAIN, accent)

                    // 注册回调并设置口音、VAD 和动态修正
                    asrInstance.registerCallbacks(createAsrCallbacks(instanceId))
                    asrInstance.accent(accent)
                    // The config's eos value is narrowed with toInt before it is passed to the
                    // SDK's vadEos.
                    asrInstance.vadEos(config.eos.toInt())
                    asrInstance.dwa(DWA_WPGS)

                    // 配置音频属性
                    val audioAttributes = AudioAttributes()
                    audioAttributes.sampleRate = DEFAULT_SAMPLE_RATE
                    audioAttributes.encoding = config.audioFormat
                    audioAttributes.channels = DEFAULT_CHANNELS
                    audioAttributes.bitdepth = DEFAULT_BIT_DEPTH

                    // A return of 0 counts as success. Any other code is sent to Flutter as an
                    // error, the new ASR is not stored, and the id's running flag keeps its old
                    // value.
                    val startResult = asrInstance.start(audioAttributes)
                    // put returns any ASR already stored under this id. That ASR is stopped with
                    // true and its callbacks are detached, so the replaced session can no longer
                    // post results under the same id.
                    if (startResult == 0) {
                        // 启动成功
                        asrInstances.put(instanceId, asrInstance)?.apply { stop(true); registerCallbacks(null) }
                        runningStates[instanceId] = true
                        // Recorded per id so write can choose the encoding path without the
                        // config.
                        audioFormats[instanceId] = config.audioFormat
                    } else {
                        // 启动失败
                        val error = "ASR启动失败，错误码: $startResult"
                        
                        mainHandler.post {
                            flutterApi.onError(
                                instanceId,
                                error
                            ) { }
                        }
                    }
                }
            } catch (e: FlutterError) {
                // A FlutterError's message is forwarded as it is, or "未知错误" if it is null. Other
                // exceptions get the "ASR开始失败" prefix.
                mainHandler.post {
                    flutterApi.onError(
                        instanceId,
                        e.message ?: "未知错误"
                    ) { }
                }
            } catch (e: Exception) {
                mainHandler.post {
                    flutterApi.onError(
                        instanceId,
                        "ASR开始失败: ${e.message}"
                    ) { }
                }
            }
        }
    }

    /**
     * 停止语音识别
     * 使用 Worker 线程执行停止操作，回调在 Main 线程
     */
    override fun stop(instanceId: String) {
        workerHandler.post {
            try {
                val instance = asrInstances[instanceId]
                // Does nothing unless the id has a stored instance flagged as running. The
                // instance stays in the map, so a later start replaces it through put.
                if (instance != null && runningStates[instanceId] == true) {
                    // 停止 SparkChain
                    instance.stop(true)
                    runningStates[instanceId] = false
                }
            } catch (e: Exception) {
                mainHandler.post {
                    flutterApi.onError(
                        instanceId,
                        "ASR停止失败: ${e.message}"
                    ) { }
                }
            }
        }
    }

    /**
     * 写入音频数据
     * 使用 Worker 线程执行写入操作
     */
    override fun write(instanceId: String, audioData: AudioData) {
        workerHandler.post {
            try {
                val instance = asrInstances[instanceId]
                // Writes need the running flag to be true. After onEndOfSpeech, onError, stop or
                // commit-driven completion clears it, each write reports "ASR实例未运行" instead of
                // reaching the SDK.
                if (instance == null || runningStates[instanceId] != true) {
                    mainHandler.post {
                        flutterApi.onError(
                            instanceId,
                            "ASR实例未运行"
                        ) { }
                    }
                    
                    return@post
                }
                // 音频格式
                val audioFormat = audioFormats[instanceId] ?: DEFAULT_AUE
                // Audio for an "opus-wb" session is first passed through Engine.encode. Every
                // other format goes to the SDK as received.
                if ("opus-wb" == audioFormat) {
                    instance.write(Engine.encode(audioData.data))
                }else{
                    instance.write(audioData.data)
                }
            } catch (e: Exception) {
                mainHandler.post {
                    flutterApi.onError(
                        instanceId,
                        "音频数据写入失败: ${e.message}"
                    ) { }
                }
            }
        }
    }

    /**
     * 提交音频数据（结束识别）
     * 使用 Worker 线程执行提交操作
     */
    override fun commit(instanceId: String) {
        workerHandler.post {
            try {
                val instance = asrInstances[instanceId]
                // commit calls stop with false, while stop and dispose pass true. It does not
                // touch runningStates; the flag is cleared later by the onEndOfSpeech or onError
                // callback.
                if (instance == null || runningStates[instanceId] != true) {
                    mainHandler.post {
                        flutterApi.onError(
                            instanceId,
                            "ASR实例未运行"
                        ) { }
                    }
                    
                    return@post
                }

                // 停止识别
                instance.stop(false)
            } catch (e: Exception) {
                mainHandler.post {
                    flutterApi.onError(
                        instanceId,
                        "ASR提交失败: ${e.message}"
                    ) { }
                }
            }
        }
    }

    /**
     * 销毁语音识别实例
     * 使用 Worker 线程执行销毁操作
     */
    override fun dispose(instanceId: String) {
        workerHandler.post {
            try {
                // 停止并销毁 SparkChain
                val instance = asrInstances[instanceId]
                // An unknown id is tolerated. The three map entries are removed whether or not an
                // instance existed.
                if (instance != null) {
                    instance.stop(true)
                    instance.registerCallbacks(null)
                }
                
                // 清理缓存
                asrInstances.remove(instanceId)
                runningStates.remove(instanceId)
                audioFormats.remove(instanceId)
            } catch (e: Exception) {
                mainHandler.post {
                    flutterApi.onError(
                        instanceId,
                        "ASR实例销毁失败: ${e.message}"
                    ) { }
                }
            }
        }
    }

    /**
     * 创建 ASR 回调
     * 回调在 Main 线程执行
     */
    private fun createAsrCallbacks(instanceId: String): AsrCallbacks {
        // Each callback object captures its own instanceId. Results are posted to the main handler
        // instead of calling flutterApi directly on the thread that delivers them.
        return object : AsrCallbacks {
            override fun onResult(result: ASR.ASRResult, usrTag: Any?) {
                try {
                    // isFinal is derived from status. For example, status 2 gives isFinal true and
                    // status 1 gives false. A null bestMatchText becomes an empty string.
                    val asrResult = AsrResult(
                        instanceId = instanceId,
                        status = result.status.toLong(),
                        value = result.bestMatchText ?: "",
                        isFinal = result.status == 2,
                        errorMessage = null
                    )

                    // 回调在 Main 线程执行
                    mainHandler.post {
                        flutterApi.onResult(asrResult) { }
                    }
    
                } catch (e: Exception) {
                }
            }

            /**
             * SDK errors end the session's running state and reach Flutter through onResult, not
             * onError. They arrive as a final result with status 0, an empty value and the code
             * and message in errorMessage.
             */
            override fun onError(error: ASR.ASRError, usrTag: Any?) {
                try {
                    runningStates[instanceId] = false

                    val asrResult = AsrResult(
                        instanceId = instanceId,
                        status = 0L,
                        value = "",
                        isFinal = true,
                        errorMessage = "ASR错误: code=${error.code}, msg=${error.errMsg}"
                    )

                    // 回调在 Main 线程执行
                    mainHandler.post {
                        flutterApi.onResult(asrResult) { }
                    }
                } catch (e: Exception) {
                }
            }

            /**
             * Start of speech needs no state change.
             */
            override fun onBeginOfSpeech() {
            }

            /**
             * End of speech clears only the running flag. The ASR stays stored until start
             * replaces it or dispose removes it.
             */
            override fun onEndOfSpeech() {
                runningStates[instanceId] = false
            }
        }
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        // 销毁所有实例
        asrInstances.values.forEach { instance ->
            try {
                // Stopped and detached here on the calling thread, as dispose does, before the
                // maps are cleared below.
                instance.stop(true)
                // Detaching callbacks keeps late SDK results from posting for ids that are about
                // to be cleared.
                instance.registerCallbacks(null)
            } catch (e: Exception) {
            }
        }
        
        // cleanup runs directly on the calling thread and is not posted to the worker. Worker
        // tasks still queued afterwards find empty maps; a queued write, for example, then reports
        // "ASR实例未运行".
        asrInstances.clear()
        runningStates.clear()
        audioFormats.clear()
    }
}
