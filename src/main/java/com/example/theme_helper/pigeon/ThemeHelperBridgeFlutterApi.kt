/*
 * Sends a theme mode from Kotlin to Dart over a basic message channel and turns the reply list
 * into a Result for the caller. Each call builds its channel anew from the messenger and the
 * optional suffix. The codec is shared and created lazily.
 */
package com.example.theme_helper.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class ThemeHelperBridgeFlutterApi(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
  companion object {
    private val codecDelegate = lazy { createCodec() }
    val codec: MessageCodec<Any?> get() = codecDelegate.value
    private fun createCodec(): ThemeHelperBridgePigeonCodec {
      return ThemeHelperBridgePigeonCodec()
    }

    private fun handleThemeModeReply(callback: (Result<Unit>) -> Unit, channelName: String, reply:  Any?) {
    
      // A reply that is not a list, such as null when no Dart handler answers, becomes a
      // connection error. A longer list holds code, message and details, and a one-item list means
      // success.
      if (reply !is List<*>) {
        callback(Result.failure(ThemeHelperBridgePigeonUtils.createConnectionError(channelName)))
      } else if (reply.size > 1) {
        callback(Result.failure(ThemeHelperBridgeError(reply[0] as String, reply[1] as String?, reply[2] as String?)))
      } else {
        callback(Result.success(Unit))
      }
    }
  }
  fun onThemeModeChanged(themeModeArg: Long, callback: (Result<Unit>) -> Unit) {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.theme_helper.ThemeHelperBridgeFlutterApi.onThemeModeChanged$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(themeModeArg)) { 
      handleThemeModeReply(callback, channelName, it) 
    }
  }
}
