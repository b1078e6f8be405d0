/*
 * Declares the two host calls Dart can make, reading and writing the theme mode, and wires them to
 * message channels. setUp builds one channel per method from a fixed prefix plus an optional
 * suffix. It installs a handler when an api is given and removes it when the api is null. Each
 * handler unpacks the arguments, calls the api and replies with a wrapped result or error list.
 */
package com.example.theme_helper.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface ThemeHelperBridgeHostApi {
  fun setThemeMode(themeMode: Long, callback: (Result<Unit>) -> Unit)
  fun getThemeMode(callback: (Result<Long>) -> Unit)

  companion object {
    private val codecDelegate = lazy { createCodec() }
    val codec: MessageCodec<Any?> get() = codecDelegate.value
    private fun createCodec(): ThemeHelperBridgePigeonCodec {
      return ThemeHelperBridgePigeonCodec()
    }
    /** Sets up an instance of `ThemeHelperBridgeHostApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    
    fun setUp(binaryMessenger: BinaryMessenger, api: ThemeHelperBridgeHostApi?, messageChannelSuffix: String = "") {
      // A suffix "dark" gives a name ending in "setThemeMode.dark", and an empty suffix adds
      // nothing.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channelName = "dev.flutter.pigeon.theme_helper.ThemeHelperBridgeHostApi.setThemeMode$separatedMessageChannelSuffix"
        val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val themeModeArg = args[0] as Long
            // The reply is sent from the api's callback, so an api that answers later still
            // completes the Dart call. An error becomes a three-item list, and success becomes a
            // one-item list holding null.
            api.setThemeMode(themeModeArg) { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(ThemeHelperBridgePigeonUtils.wrapError(error))
              } else {
                reply.reply(ThemeHelperBridgePigeonUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channelName = "dev.flutter.pigeon.theme_helper.ThemeHelperBridgeHostApi.getThemeMode$separatedMessageChannelSuffix"
        val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
        if (api != null) {
          channel.setMessageHandler { _, reply ->
            api.getThemeMode{ result: Result<Long> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.reply(ThemeHelperBridgePigeonUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                // The read value is wrapped as the only list item, so 2 becomes [2].
                reply.reply(ThemeHelperBridgePigeonUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
