/*
 * Flutter plugin entry point that builds a single background HandlerThread and a main-thread
 * Handler when attached to the engine. It then creates four feature handlers that share the
 * context, both Handlers and the binary messenger, and registers each with its Pigeon host API. On
 * detach it cleans the feature handlers, quits the worker thread and unregisters all five host
 * APIs by passing null. The lock serializes only the creation and teardown of the thread fields.
 */
package com.example.spark_chain

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.example.spark_chain.v3.asr.AsrHandler
import com.example.spark_chain.v3.core.AsrHostApi
import com.example.spark_chain.v3.core.RtAsrHostApi
import com.example.spark_chain.v3.core.SparkChainSDKHostApi
import com.example.spark_chain.v3.core.TranslateHostApi
import com.example.spark_chain.v3.core.TtsHostApi
import com.example.spark_chain.v3.rtasr.RtAsrHandler
import com.example.spark_chain.v3.translate.TranslateHandler
import com.example.spark_chain.v3.tts.TtsHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * SparkChain V3 Flutter插件主类
 *
 * 负责协调和管理所有功能模块，实现SparkChainSDK接口
 */
class SparkChainV3Plugin : FlutterPlugin, SparkChainSDKHostApi {

    companion object {
        private const val TAG = "SparkChainV3Plugin"
        private const val WORKER_THREAD_NAME = "SparkChainV3Worker"
    }

    /**
     * Assigned in onAttachedToEngine before any feature handler is built, because each handler
     * receives it in its constructor.
     */
    private lateinit var context: Context

    // 专用工作线程和Handler
    private var workerThread: HandlerThread? = null
    /**
     * This field and mainHandler stay null until initHandlers runs and become null again in
     * cleanupThreads.
     */
    private var workerHandler: Handler? = null
    private var mainHandler: Handler? = null

    // 线程安全锁
    private val lock = ReentrantLock()

    // 功能模块Handler实例
    private var asrHandler: AsrHandler? = null
    private var ttsHandler: TtsHandler? = null
    private var rtAsrHandler: RtAsrHandler? = null
    private var translateHandler: TranslateHandler? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // initHandlers must run before initializeHandlers, which registers no feature API if
        // either Handler is still null.
        context = binding.applicationContext

        // 初始化专用工作线程
        initHandlers()

        // 设置Pigeon消息处理器
        SparkChainSDKHostApi.setUp(binding.binaryMessenger, this)

        // 初始化各功能模块Handler
        initializeHandlers(binding)

    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // 清理所有资源
        cleanupHandlers()
        // Runs after the feature handlers are cleaned, so their cleanup can still post to the
        // worker before the looper quits.
        cleanupThreads()

        // 清理消息处理器
        SparkChainSDKHostApi.setUp(binding.binaryMessenger, null)
        // Passing null unregisters each channel, so Dart calls made after detach no longer reach
        // the released handlers.
        AsrHostApi.setUp(binding.binaryMessenger, null)
        TtsHostApi.setUp(binding.binaryMessenger, null)
        RtAsrHostApi.setUp(binding.binaryMessenger, null)
        TranslateHostApi.setUp(binding.binaryMessenger, null)
    }

    /**
     * 初始化专用工作线程和Handler
     */
    private fun initHandlers() {
        lock.withLock {
            // The null check makes repeated calls a no-op while a thread exists. The lock keeps
            // this from interleaving with cleanupThreads.
            if (workerThread == null) {
                workerThread = HandlerThread(WORKER_THREAD_NAME).apply {
                    start()
                    // Created inside apply after start(), so the thread's looper is already
                    // prepared when the Handler binds to it.
                    workerHandler = Handler(looper)
                    mainHandler = Handler(Looper.getMainLooper())
                }
            }
        }
    }

    /**
     * 初始化各功能模块Handler
     */
    private fun initializeHandlers(binding: FlutterPlugin.FlutterPluginBinding) {
        // Returns silently if the thread Handlers are missing, leaving all four feature fields
        // null.
        val worker = workerHandler ?: return
        val main = mainHandler ?: return

        // 初始化ASR模块Handler
        asrHandler = AsrHandler(context, worker, main, binding.binaryMessenger).also { handler ->
            AsrHostApi.setUp(binding.binaryMessenger, handler)
        }

        // 初始化TTS模块Handler
        ttsHandler = TtsHandler(context, worker, main, binding.binaryMessenger).also { handler ->
            TtsHostApi.setUp(binding.binaryMessenger, handler)
        }

        // 初始化RTASR模块Handler
        rtAsrHandler =
            RtAsrHandler(context, worker, main, binding.binaryMessenger).also { handler ->
                RtAsrHostApi.setUp(binding.binaryMessenger, handler)
            }

        // 初始化Translate模块Handler
        translateHandler =
            TranslateHandler(context, worker, main, binding.binaryMessenger).also { handler ->
                TranslateHostApi.setUp(binding.binaryMessenger, handler)
            }

    }

    /**
     * 在后台线程执行任务
     */
    private fun executeAsyncTask(task: Runnable) {
        // Falls back to running the task synchronously on the calling thread when no worker
        // Handler exists, for example after detach.
        workerHandler?.post(task) ?: run {
            // 降级到当前线程
            task.run()
        }
    }

    /**
     * 在主线程执行Flutter API调用
     */
    private fun invokeFlutterApiOnMainThread(task: Runnable) {
        // Same fallback as executeAsyncTask, so without a main Handler the task runs on whatever
        // thread called this.
        mainHandler?.post(task) ?: run {
            // 降级到当前线程
            task.run()
        }
    }

    /**
     * 清理所有功能模块Handler
     */
    private fun cleanupHandlers() {
        // Exceptions are swallowed so that detach still goes on to quit the thread and unregister
        // the channels.
        try {
            asrHandler?.cleanup()
            asrHandler = null

            ttsHandler?.cleanup()
            ttsHandler = null

            rtAsrHandler?.cleanup()
            rtAsrHandler = null

            translateHandler?.cleanup()
            translateHandler = null
        } catch (e: Exception) {
        }
    }

    /**
     * 清理线程资源
     */
    private fun cleanupThreads() {
        lock.withLock {
            workerThread?.apply {
                // quit() stops the looper and drops messages still queued on the worker, which are
                // then never executed.
                quit()
                workerThread = null
                workerHandler = null
                mainHandler = null
            }
        }
    }

    // ==================== SparkChainSDK接口实现 ====================

    @Suppress("REDUNDANT_OVERRIDE")
    override fun initialize(uid: String) {}

    /**
     * Both SDK-level calls from Dart, initialize and dispose, return without doing anything.
     */
    override fun dispose() {}
}
