/*
 * The channel is named "native_handler". Attaching builds a new AudioPlugin from the application
 * context, and detaching clears the handler so later calls no longer reach it.
 */
package com.melleria.plugin.native_handler

import audio.bridge.AudioPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

/** Makes the plugin's MethodChannel and hands it to AudioPlugin, its MethodCallHandler. */
class NativeHandlerPlugin : FlutterPlugin {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "native_handler")
        channel.setMethodCallHandler(AudioPlugin(binding.applicationContext, channel))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
