/*
 * Flutter plugin that exposes logcat collection and crash capture on the "log_collector" channel.
 * onAttachedToEngine stores the binding and registers the handler, and it must run before
 * collectLog reads the application context. collectLog starts the collector and the crash handler
 * on the app's external "logs" folder, and stopCollect stops both.
 */
package com.example.log_collector

import android.content.Context
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class LogCollectorPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var _binding: FlutterPlugin.FlutterPluginBinding

    companion object {
        private const val TAG = "LogCollectorPlugin"
    }

    fun collectLog(){
        val logDirPath = getLogDirPath(_binding.applicationContext)

        // Reuses the collector that getInstance returns, and builds a new one only when it returns
        // null.
        val logCollector = LogcatCollector.getInstance() ?: LogcatCollector.builder().build()
        // getExternalFilesDir can return null, for example when external storage is unavailable.
        // In that case !! throws NullPointerException before either collector starts.
        logCollector.startCollectingLog(logDirPath!!)

        // Points crash reports at the same folder as the log files.
        CrashManager.getInstance().init(logDirPath)

    }

    fun getLogDirPath(ctx: Context):String?{
        val logPath = ctx.getExternalFilesDir("logs")
        return logPath?.absolutePath
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        _binding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "log_collector")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
              result.success("Android ${Build.VERSION.RELEASE}")
            }
            "collectLog" -> {
                // Any exception from collectLog escapes before result.success, so Dart gets no
                // success reply.
                collectLog()
                result.success(null)
            }
            "stopCollect" ->{
                stopCollect()
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    fun stopCollect(){
        // Both stops tolerate a collector that was never started: a null instance is skipped, and
        // CrashManager.stop with no saved handler does nothing.
        LogcatCollector.getInstance()?.stopCollectingLog()
        CrashManager.getInstance().stop()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
