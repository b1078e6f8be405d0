/*
 * Declares the translation operations that Dart calls for an instance id, and provides setUp to
 * wire each one to its own channel. For every method, setUp builds a channel named after the
 * method plus an optional '.suffix'. The handler reads the message list by position and calls the
 * api. It replies [null] on success, or with the wrapError list when the call throws. Passing a
 * null api clears the three handlers instead of installing them.
 */
package com.velvezo.plugins.azurespeech.core

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Azure text translation operations invoked from Dart. */
interface TranslateHostApi {
    fun initialize(instanceId: String)

    fun translate(
        instanceId: String,
        config: AzureSpeechTranslateConfig,
    )

    fun dispose(instanceId: String)

    companion object {
        /** The codec used by TranslateHostApi. */
        val codec: MessageCodec<Any?> by lazy {
            createCodec()
        }

        private fun createCodec(): AzureSpeechAbilityPigeonCodec {
            return AzureSpeechAbilityPigeonCodec()
        }

        /** Sets up an instance of `TranslateHostApi` to handle messages through the `binaryMessenger`. */
        @JvmOverloads
        fun setUp(
            binaryMessenger: BinaryMessenger,
            api: TranslateHostApi?,
            messageChannelSuffix: String = "",
        ) {
            // With suffix "b" each channel name ends in ".b"; the same suffix must be used on the
            // Dart side for the names to match.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            // Each run block keeps its own channel val, so the three registrations can reuse the
            // same local name.
            run {
                val channel =
                    BasicMessageChannel<Any?>(
                        binaryMessenger,
                        "dev.flutter.pigeon.azure_speech_ability.TranslateHostApi.initialize$separatedMessageChannelSuffix",
                        codec,
                    )
                if (api != null) {
                    // The argument casts happen before the try. Only throwables raised by the api
                    // call itself are turned into an error reply.
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val instanceIdArg = args[0] as String
                        var wrapped: List<Any?>
                        try {
                            api.initialize(instanceIdArg)
                            // A one-element list marks success with no value. Errors use the
                            // three-element list from wrapError instead.
                            wrapped = listOf(null)
                        } catch (exception: Throwable) {
                            wrapped = wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    // With no api, any handler set earlier on this channel is removed.
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel =
                    BasicMessageChannel<Any?>(
                        binaryMessenger,
                        "dev.flutter.pigeon.azure_speech_ability.TranslateHostApi.translate$separatedMessageChannelSuffix",
                        codec,
                    )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val instanceIdArg = args[0] as String
                        // The second element is cast straight to AzureSpeechTranslateConfig, so
                        // the shared codec must already have decoded it into that type.
                        val configArg = args[1] as AzureSpeechTranslateConfig
                        var wrapped: List<Any?>
                        try {
                            api.translate(instanceIdArg, configArg)
                            wrapped = listOf(null)
                        } catch (exception: Throwable) {
                            // The exception does not leave the handler; it is reported back to the
                            // caller as [code, message, details].
                            wrapped = wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel =
                    BasicMessageChannel<Any?>(
                        binaryMessenger,
                        "dev.flutter.pigeon.azure_speech_ability.TranslateHostApi.dispose$separatedMessageChannelSuffix",
                        codec,
                    )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val instanceIdArg = args[0] as String
                        var wrapped: List<Any?>
                        try {
                            api.dispose(instanceIdArg)
                            wrapped = listOf(null)
                        } catch (exception: Throwable) {
                            wrapped = wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    // All three channels are cleared together, so a null api detaches every
                    // translation method at once.
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
