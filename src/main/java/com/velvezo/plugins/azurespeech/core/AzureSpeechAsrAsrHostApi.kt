/*
 * Exposes six native ASR operations to Dart by registering one BasicMessageChannel handler per
 * operation, each on a channel named after the operation plus an optional suffix. setUp reads each
 * incoming message as a positional argument list and calls the matching method of the supplied
 * implementation. It then replies with a one-element list holding null on success, or with the
 * result of wrapError if the call throws. All channels share one lazily built
 * AzureSpeechAbilityPigeonCodec, so argument types such as AzureSpeechAsrConfig and AudioData must
 * be encodable by it. Passing a null implementation clears every handler instead.
 */
package com.velvezo.plugins.azurespeech.core

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Azure ASR operations invoked from Dart. */
interface AzureSpeechAsrAsrHostApi {
    /**
     * Each operation takes the instanceId sent from Dart as its first argument; an exception
     * thrown here does not leave the channel but is turned into an error reply by the handler in
     * setUp.
     */
    fun initialize(instanceId: String)

    fun start(
        instanceId: String,
        config: AzureSpeechAsrConfig,
    )

    fun write(
        instanceId: String,
        audioData: AudioData,
    )

    fun commit(instanceId: String)

    fun stop(instanceId: String)

    fun dispose(instanceId: String)

    companion object {
        /** The codec used by AzureSpeechAsrAsrHostApi. */
        val codec: MessageCodec<Any?> by lazy {
            // Built on first access and then reused, so every channel registered by setUp encodes
            // and decodes with the same codec object.
            createCodec()
        }

        private fun createCodec(): AzureSpeechAbilityPigeonCodec {
            return AzureSpeechAbilityPigeonCodec()
        }

        /** Sets up an instance of `AzureSpeechAsrAsrHostApi` to handle messages through the `binaryMessenger`. */
        @JvmOverloads
        fun setUp(
            binaryMessenger: BinaryMessenger,
            api: AzureSpeechAsrAsrHostApi?,
            messageChannelSuffix: String = "",
        ) {
            // A non-empty suffix gets a leading dot, so suffix "a" makes the start channel end in
            // "AzureSpeechAsrAsrHostApi.start.a"; an empty suffix leaves the base names unchanged,
            // and different suffixes give distinct channel names on the same messenger.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            // Each run block scopes its own channel value; the six registrations differ only in
            // channel name, argument count and the method called.
            run {
                val channel =
                    BasicMessageChannel<Any?>(
                        binaryMessenger,
                        "dev.flutter.pigeon.azure_speech_ability.AzureSpeechAsrAsrHostApi.initialize$separatedMessageChannelSuffix",
                        codec,
                    )
                // With a null api this channel's handler is removed rather than replaced.
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        // Arguments arrive as a positional list in the order Dart sent them, and
                        // index 0 is the instance id.
                        val instanceIdArg = args[0] as String
                        var wrapped: List<Any?>
                        try {
                            api.initialize(instanceIdArg)
                            // Success is encoded as a one-element list holding null, since the
                            // method returns nothing.
                            wrapped = listOf(null)
                        } catch (exception: Throwable) {
                            // Any Throwable, Errors included, is caught and converted by
                            // wrapError, so a reply is still sent.
                            wrapped = wrapError(exception)
                        }
                        // Exactly one reply is sent per message, on both the success and the
                        // failure path.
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
                        "dev.flutter.pigeon.azure_speech_ability.AzureSpeechAsrAsrHostApi.start$separatedMessageChannelSuffix",
                        codec,
                    )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val instanceIdArg = args[0] as String
                        // The second argument must already have been decoded into
                        // AzureSpeechAsrConfig by the shared codec; any other type makes this cast
                        // throw ClassCastException.
                        val configArg = args[1] as AzureSpeechAsrConfig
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
                        "dev.flutter.pigeon.azure_speech_ability.AzureSpeechAsrAsrHostApi.write$separatedMessageChannelSuffix",
                        codec,
                    )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val instanceIdArg = args[0] as String
                        // The audio chunk likewise relies on the codec decoding it to AudioData
                        // before the cast.
                        val dataArg = args[1] as AudioData
                        var wrapped: List<Any?>
                        try {
                            api.write(instanceIdArg, dataArg)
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
            // commit, stop and dispose follow the initialize pattern: a single instance id
            // argument and a null result on success.
            run {
                val channel =
                    BasicMessageChannel<Any?>(
                        binaryMessenger,
                        "dev.flutter.pigeon.azure_speech_ability.AzureSpeechAsrAsrHostApi.commit$separatedMessageChannelSuffix",
                        codec,
                    )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val instanceIdArg = args[0] as String
                        var wrapped: List<Any?>
                        try {
                            api.commit(instanceIdArg)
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
                        "dev.flutter.pigeon.azure_speech_ability.AzureSpeechAsrAsrHostApi.stop$separatedMessageChannelSuffix",
                        codec,
                    )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val instanceIdArg = args[0] as String
                        var wrapped: List<Any?>
                        try {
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
            // Each channel name is independent, so the order in which these handlers are
            // registered does not affect which method a message reaches.
            run {
                val channel =
                    BasicMessageChannel<Any?>(
                        binaryMessenger,
                        "dev.flutter.pigeon.azure_speech_ability.AzureSpeechAsrAsrHostApi.dispose$separatedMessageChannelSuffix",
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
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
