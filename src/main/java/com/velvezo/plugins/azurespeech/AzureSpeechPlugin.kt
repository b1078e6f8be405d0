/*
 * Wires speech recognition, speech synthesis and translation handlers to the Flutter engine while
 * the plugin is attached, and tears them down on detach. Attaching builds one manager per feature
 * over the engine's messenger and binds each to its host API channel; detaching unbinds the
 * channels first, then disposes and drops the managers.
 */
package com.velvezo.plugins.azurespeech

import com.velvezo.plugins.azurespeech.asr.AzureAsrManager
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrAsrHostApi
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsHostApi
import com.velvezo.plugins.azurespeech.core.TranslateHostApi
import com.velvezo.plugins.azurespeech.translate.AzureTranslateManager
import com.velvezo.plugins.azurespeech.tts.AzureTtsManager
import io.flutter.embedding.engine.plugins.FlutterPlugin

class AzureSpeechPlugin : FlutterPlugin {
    private var asrManager: AzureAsrManager? = null
    private var ttsManager: AzureTtsManager? = null
    private var translateManager: AzureTranslateManager? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        val context = binding.applicationContext

        // Only the recognition manager gets the application context; the other two are built from
        // the messenger alone.
        asrManager = AzureAsrManager(context, messenger)
        ttsManager = AzureTtsManager(messenger)
        translateManager = AzureTranslateManager(messenger)

        AzureSpeechAsrAsrHostApi.setUp(messenger, asrManager)
        AzureSpeechAsrTtsHostApi.setUp(messenger, ttsManager)
        TranslateHostApi.setUp(messenger, translateManager)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Unbinding before disposal keeps calls from Dart from reaching managers that are being
        // disposed below.
        AzureSpeechAsrAsrHostApi.setUp(binding.binaryMessenger, null)
        AzureSpeechAsrTtsHostApi.setUp(binding.binaryMessenger, null)
        TranslateHostApi.setUp(binding.binaryMessenger, null)

        // The null-safe calls skip any manager that was never created.
        asrManager?.disposeAll()
        ttsManager?.disposeAll()
        translateManager?.disposeAll()

        // Clearing the fields leaves the plugin holding no manager between detach and a later
        // attach.
        asrManager = null
        ttsManager = null
        translateManager = null
    }
}
