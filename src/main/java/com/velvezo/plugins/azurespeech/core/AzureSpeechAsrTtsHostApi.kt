/*
 * Declares the text-to-speech operations Dart can call and wires each one to its own
 * BasicMessageChannel. setUp registers one handler per method; each handler unpacks the argument
 * list, calls api, and replies with [null] on success or with wrapError's list when the call
 * throws. Passing a null api removes all four handlers, so Dart's calls find no handler until
 * setUp runs again with an api. Each call runs to its end before replying, and none of the methods
 * returns a value to Dart.
 */
package com.velvezo.plugins.azurespeech.core

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Azure TTS operations invoked from Dart. */
interface AzureSpeechAsrTtsHostApi {
    /**
     * Every method is addressed by instanceId, which is always the first argument in the list.
     */
    fun initialize(instanceId: String)

    /**
     * config arrives already decoded by the codec, which sends it under type byte 132.
     */
    fun start(
        instanceId: String,
        config: AzureSpeechTtsConfig,
    )

    fun stop(instanceId: String)

    fun dispose(instanceId: String)

    companion object {
        /** The codec used by AzureSpeechAsrTtsHostApi. */
        val codec: MessageCodec<Any?> by lazy {
            createCodec()
        }

        private fun createCodec(): AzureSpeechAbilityPigeonCodec {
            return AzureSpeechAbilityPigeonCodec()
        }

        /** Sets up an instance of `AzureSpeechAsrTtsHostApi` to handle messages through the `binaryMessenger`. */
        @JvmOverloads
        fun setUp(
            binaryMessenger: BinaryMessenger,
            api: AzureSpeechAsrTtsHostApi?,
            messageChannelSuffix: String = "",
        ) {
            // This must match the suffix the Dart side uses; otherwise the channel names differ
            // and messages reach no handler.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            run {
                val channel =
                    BasicMessageChannel<Any?>(
                        binaryMessenger,
                        "dev.flutter.pigeon.azure_speech_ability.AzureSpeechAsrTtsHostApi.initialize$separatedMessageChannelSuffix",
                        codec,
                    )
                // Setting a handler replaces any earlier one on the same channel name, so a second
                // setUp overrides the first.
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        // The cast runs outside the try, so a malformed message is never wrapped
                        // by wrapError.
                        val instanceIdArg = args[0] as String
                        var wrapped: List<Any?>
                        // Throwable is caught, so errors as well as exceptions become error
                        // replies instead of escaping.
                        try {
                            api.initialize(instanceIdArg)
                            // A one-element list means success, which is the same rule the reply
                            // parsing in AzureSpeechAsrAsrFlutterApi uses.
                            wrapped = listOf(null)
                        } catch (exception: Throwable) {
                            wrapped = wrapError(exception)
                        }
                        // reply is called exactly once per message, on both paths.
                        reply.reply(wrapped)
                    }
                } else {
                    // A null api clears any handler left by an earlier setUp.
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel =
                    BasicMessageChannel<Any?>(
                        binaryMessenger,
                        "dev.flutter.pigeon.azure_speech_ability.AzureSpeechAsrTtsHostApi.start$separatedMessageChannelSuffix",
                        codec,
                    )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val instanceIdArg = args[0] as String
                        // The config's fields are read by position inside
                        // AzureSpeechTtsConfig.fromList.
                        val configArg = args[1] as AzureSpeechTtsConfig
                        var wrapped: List<Any?>
                        try {
                            api.start(instanceIdArg, configArg)
                            wrapped = listOf(null)
                        } catch (exception: Throwable) {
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
                        "dev.flutter.pigeon.azure_speech_ability.AzureSpeechAsrTtsHostApi.stop$separatedMessageChannelSuffix",
                        codec,
                    )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val instanceIdArg = args[0] as String
                        var wrapped: List<Any?>
                        try {
                            // stop receives only the id; how it ends synthesis is left to the api.
                            api.stop(instanceIdArg)
                            wrapped = listOf(null)
                        } catch (exception: Throwable) {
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
                        "dev.flutter.pigeon.azure_speech_ability.AzureSpeechAsrTtsHostApi.dispose$separatedMessageChannelSuffix",
                        codec,
                    )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val instanceIdArg = args[0] as String
                        var wrapped: List<Any?>
                        try {
                            // The four channels stay registered after dispose; only setUp with a
                            // null api removes them.
                            api.dispose(instanceIdArg)
                            wrapped = listOf(null)
                        } catch (exception: Throwable) {
                            wrapped = wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
