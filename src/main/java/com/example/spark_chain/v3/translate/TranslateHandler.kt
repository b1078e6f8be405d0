/*
 * Handles Flutter translation requests by keeping two ITS engines for each instance id and sending
 * each request to one of them. initialize, translate and dispose each post their work to
 * workerHandler. activeInstances is the shared state: initialize fills it, translate reads it, and
 * dispose and cleanup remove from it. Results and errors come back through per-engine callbacks
 * that capture the instance id, and every call into flutterApi is posted on mainHandler. translate
 * expects initialize to have run for the same id, and otherwise only reports an error.
 */
package com.example.spark_chain.v3.translate

import android.content.Context
import android.os.Handler
import android.util.Pair
import com.example.spark_chain.v3.core.TranslateConfig
import com.example.spark_chain.v3.core.TranslateFlutterApi
import com.example.spark_chain.v3.core.TranslateHostApi
import com.example.spark_chain.v3.core.TranslateResult
import com.iflytek.sparkchain.core.its.ITS
import com.iflytek.sparkchain.core.its.ITSCallbacks
import com.iflytek.sparkchain.core.its.TransType
import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.ConcurrentHashMap

/**
 * Engine work runs on workerHandler and every call into Dart runs on mainHandler, so the two
 * handlers keep these roles throughout the class.
 */
class TranslateHandler(
    private val context: Context,
    private val workerHandler: Handler,
    private val mainHandler: Handler,
    binaryMessenger: BinaryMessenger,
) : TranslateHostApi {
    companion object {
        private const val TAG = "TranslateHandler"
    }

    /**
     * The outgoing channel to Dart, through which results and errors are pushed by instance id.
     */
    private val flutterApi = TranslateFlutterApi(binaryMessenger)

    // Each instance holds two engines: [0] ITRANS for Chinese pairs, [1] NIUTRANS for the rest
    private val activeInstances = ConcurrentHashMap<String, Array<ITS>>()

    /**
     * Both engines get their own callback object bound to instanceId. The pair is stored only
     * after both constructions and registrations succeed, so if either throws, nothing is stored
     * and Flutter receives an error instead. Calling this again with the same id replaces the
     * stored pair.
     */
    override fun initialize(instanceId: String) {
        workerHandler.post {
            try {
                val itran = ITS(TransType.ITRANS)
                val itsCallbacks = createTranslateCallbacks(instanceId)
                itran.registerCallbacks(itsCallbacks)

                val niuTrans = ITS(TransType.NIUTRANS)
                val itsCallbacks2 = createTranslateCallbacks(instanceId)
                niuTrans.registerCallbacks(itsCallbacks2)

                activeInstances[instanceId] = arrayOf(itran, niuTrans)
            } catch (e: Exception) {
                mainHandler.post {
                    flutterApi.onError(
                        instanceId,
                        "翻译初始化失败: ${e.message}",
                    ) { result ->
                        result.onSuccess {}
                            .onFailure { e ->
                                e.toString()
                            }
                    }
                }
            }
        }
    }

    override fun translate(
        instanceId: String,
        config: TranslateConfig,
    ) {
        workerHandler.post {
            try {
                val pluginInstance = activeInstances[instanceId]
                // A missing entry means initialize never ran, failed, or the id was disposed. The
                // request is dropped after reporting this.
                if (pluginInstance == null) {
                    mainHandler.post {
                        flutterApi.onError(instanceId, "实例未初始化") { result ->
                            result.onSuccess {}
                                .onFailure { e ->
                                    e.toString()
                                }
                        }
                    }
                    return@post
                }
                // Index 0 is chosen when either language is exactly "cn". For example, "en" to
                // "cn" uses index 0, while "en" to "ja" uses index 1. The comparison is
                // case-sensitive, so "CN" selects index 1.
                val pluginInstanceIts =
                    if ("cn".equals(
                            config.fromLanguage,
                        ) ||
                        "cn".equals(config.toLanguage)
                    ) {
                        pluginInstance[0]
                    } else {
                        pluginInstance[1]
                    }

                // 设置翻译参数
                pluginInstanceIts.fromlanguage(config.fromLanguage)
                // The languages are set on the stored engine itself before each run, so they stay
                // on that engine until the next translate call on it sets them again.
                pluginInstanceIts.tolanguage(config.toLanguage)
                // 执行翻译
                val pairUserInfo = Pair(instanceId, config.userInfo)
                // The user tag is a Pair of the instance id and the caller's userInfo. onResult
                // casts the tag back to a Pair and reads its second element as a nullable String,
                // so the tag's shape must stay as built here.
                pluginInstanceIts.arun(config.text, pairUserInfo)
            } catch (e: Exception) {
                mainHandler.post {
                    flutterApi.onError(instanceId, "翻译失败: ${e.message}") { result ->
                        result.onSuccess {}
                            .onFailure { e ->
                                e.toString()
                            }
                    }
                }
            }
        }
    }

    /**
     * The pair is removed first, so later translate calls for this id report it as uninitialised.
     * Each engine is detached in its own try block, so a failure on index 0 still lets index 1 be
     * detached, and each failure is reported separately.
     */
    override fun dispose(instanceId: String) {
        workerHandler.post {
            val pluginInstance = activeInstances.remove(instanceId)
            if (pluginInstance != null) {
                val pluginInstanceItran = pluginInstance[0]
                val pluginInstanceNiuTrans = pluginInstance[1]
                try {
                    pluginInstanceItran.registerCallbacks(null)
                } catch (e: Exception) {
                    mainHandler.post {
                        flutterApi.onError(
                            instanceId,
                            "翻译实例销毁失败: ${e.message}",
                        ) { result ->
                            result.onSuccess {}
                                .onFailure { e ->
                                    e.toString()
                                }
                        }
                    }
                }
                try {
                    pluginInstanceNiuTrans.registerCallbacks(null)
                } catch (e: Exception) {
                    mainHandler.post {
                        flutterApi.onError(
                            instanceId,
                            "翻译实例销毁失败: ${e.message}",
                        ) { result ->
                            result.onSuccess {}
                                .onFailure { e ->
                                    e.toString()
                                }
                        }
                    }
                }
            }
        }
    }

    /**
     * Results are routed by the captured instanceId rather than by the first element of the user
     * tag.
     */
    private fun createTranslateCallbacks(instanceId: String): ITSCallbacks =
        object : ITSCallbacks {
            override fun onResult(
                result: ITS.ITSResult,
                usrTag: Any?,
            ) {
                try {
                    val transResult = result.transResult
                    val src = transResult.src
                    val dst = transResult.dst
                    val status = result.status
                    val from = result.from
                    val to = result.to
                    val sid = result.sid

                    // The status is widened to Long to fit TranslateResult. If dst is null or the
                    // tag is not a Pair, this throws, and the catch below turns that into an error
                    // message for Flutter.
                    val translateResult =
                        TranslateResult(
                            instanceId = instanceId,
                            status = status.toLong(),
                            dst = dst!!,
                            userInfo = (usrTag as Pair<*, *>).second as String?,
                        )
                    mainHandler.post {
                        flutterApi.onResult(translateResult) { res ->
                            res.onSuccess {}
                                .onFailure { e ->
                                    e.toString()
                                }
                        }
                    }
                } catch (e: Exception) {
                    sendErrorToFlutter(instanceId, "处理翻译结果失败: ${e.message}")
                }
            }

            override fun onError(
                error: ITS.ITSError,
                usrTag: Any?,
            ) {
                try {
                    val code = error.code
                    val errMsg = error.errMsg
                    val sid = error.sid
                    // Only the code and message are forwarded, joined into one string; the session
                    // id is read but not sent.
                    sendErrorToFlutter(instanceId, "翻译错误: code=$code, msg=$errMsg")
                } catch (e: Exception) {
                    sendErrorToFlutter(instanceId, "处理翻译错误失败: ${e.message}")
                }
            }
        }

    /**
     * Central path for errors raised inside callbacks. It posts to mainHandler so the Dart call
     * happens on the main thread, whichever thread the engine callback arrived on.
     */
    private fun sendErrorToFlutter(
        instanceId: String,
        error: String,
    ) {
        mainHandler.post {
            flutterApi.onError(
                instanceId,
                error,
            ) { result ->
                result.onSuccess {}
                    .onFailure { e ->
                        e.toString()
                    }
            }
        }
    }

    /**
     * This runs on the calling thread rather than on workerHandler. Both engines of a pair share
     * one try block, so if detaching index 0 throws, index 1 of that pair is skipped and the loop
     * moves on to the next pair.
     */
    fun cleanup() {
        activeInstances.forEach { (_, pluginInstance) ->
            try {
                val pluginInstanceItran = pluginInstance[0]
                val pluginInstanceNiuTrans = pluginInstance[1]
                pluginInstanceItran.registerCallbacks(null)
                pluginInstanceNiuTrans.registerCallbacks(null)
            } catch (e: Exception) {
            }
        }
        // The map is cleared after the loop, so no id remains, including those whose detach threw.
        activeInstances.clear()
    }
}
