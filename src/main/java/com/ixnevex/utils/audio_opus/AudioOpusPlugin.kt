/*
 * Bridges a Flutter method channel named "audio_opus" to native Opus functions in the "audio_opus"
 * library. Each call from Dart arrives in onMethodCall, which reads the arguments, calls the
 * matching external function and replies through the result object. The "create" and "destroy"
 * calls are forwarded as they come, and the code here does not check the order of calls.
 */
package com.ixnevex.utils.audio_opus

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AudioOpusPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel

    companion object {
        /**
         * The native library is loaded when the companion object is initialized, so the external
         * functions can bind before any call reaches them.
         */
        init {
            System.loadLibrary("audio_opus")
        }
    }

    external fun create(sampleRate: Int, channels: Int): Int
    external fun encode(data: ByteArray): ByteArray?
    external fun decode(data: ByteArray): ByteArray?
    external fun destroy()

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "audio_opus")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "create" -> {
                // If sampleRate or channels is missing, the values 16000 and 1 are used, and
                // create's return value is sent back unchanged.
                val sampleRate = call.argument<Int>("sampleRate") ?: 16000
                val channels = call.argument<Int>("channels") ?: 1
                result.success(create(sampleRate, channels))
            }
            "decode" -> {
                val data = call.argument<ByteArray>("data")
                if (data != null) {
                    // The native result may be null, and Dart then receives null as a success
                    // rather than an error.
                    result.success(decode(data))
                } else {
                    result.error("INVALID_ARGUMENT", "Opus data is null", null)
                }
            }
            "encode" -> {
                val data = call.argument<ByteArray>("data")
                if (data != null) {
                    result.success(encode(data))
                } else {
                    result.error("INVALID_ARGUMENT", "PCM data is null", null)
                }
            }
            "destroy" -> {
                destroy()
                result.success(null)
            }
            else -> {
                // Any other method name is reported as not implemented.
                result.notImplemented()
            }
        }
    }
}
