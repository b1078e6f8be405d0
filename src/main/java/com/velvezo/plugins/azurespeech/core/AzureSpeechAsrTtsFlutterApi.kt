/*
 * Sends recognition results and errors from native code to Dart. Each call creates a
 * BasicMessageChannel and turns Dart's reply into a Kotlin Result passed to the caller's callback.
 * Both methods build the channel name from the method name plus the optional suffix, and share one
 * lazily built AzureSpeechAbilityPigeonCodec.
 */
package com.velvezo.plugins.azurespeech.core

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Azure speech callbacks sent from native code to Dart. */
class AzureSpeechAsrTtsFlutterApi(
    private val binaryMessenger: BinaryMessenger,
    private val messageChannelSuffix: String = "",
) {
    companion object {
        /** The codec used by AzureSpeechAsrTtsFlutterApi. */
        val codec: MessageCodec<Any?> by lazy {
            createCodec()
        }

        private fun createCodec(): AzureSpeechAbilityPigeonCodec {
            return AzureSpeechAbilityPigeonCodec()
        }
    }

    fun onResult(
        resultArg: AzureSpeechAsrTtsResult,
        callback: (Result<Unit>) -> Unit,
    ) {
        // Same suffix rule as the host API: suffix "a" appends ".a" and an empty suffix appends
        // nothing, so both sides must use the same suffix for the names to match.
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        val channelName = "dev.flutter.pigeon.azure_speech_ability.AzureSpeechAsrTtsFlutterApi.onResult$separatedMessageChannelSuffix"
        val channel =
            BasicMessageChannel<Any?>(
                binaryMessenger,
                channelName,
                codec,
            )
        // The result is wrapped in a one-element list because arguments travel positionally; the
        // lambda runs when Dart replies.
        channel.send(listOf(resultArg)) {
            // A reply that is not a list, such as a null reply, is reported as a connection
            // failure for this channel name.
            if (it is List<*>) {
                // A list longer than one element is read as error code, message and optional
                // details at indices 0 to 2.
                if (it.size > 1) {
                    callback(
                        Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)),
                    )
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }

    fun onError(
        instanceIdArg: String,
        errorArg: String,
        callback: (Result<Unit>) -> Unit,
    ) {
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        val channelName = "dev.flutter.pigeon.azure_speech_ability.AzureSpeechAsrTtsFlutterApi.onError$separatedMessageChannelSuffix"
        val channel =
            BasicMessageChannel<Any?>(
                binaryMessenger,
                channelName,
                codec,
            )
        // Arguments go in declaration order: instance id at index 0, error text at index 1.
        channel.send(listOf(instanceIdArg, errorArg)) {
            if (it is List<*>) {
                if (it.size > 1) {
                    callback(
                        Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)),
                    )
                } else {
                    callback(Result.success(Unit))
                }
            } else {
                callback(Result.failure(createConnectionError(channelName)))
            }
        }
    }
}
