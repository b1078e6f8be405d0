/*
 * Sends translation results and errors from native code to Dart. Each call uses its own
 * BasicMessageChannel, named after the method, with '.suffix' appended when a suffix is set. Both
 * methods share the lazily built codec and read the reply the same way. A list of more than one
 * element is an error made from its first three elements. A shorter list is success. Anything that
 * is not a list becomes a channel-error naming the channel.
 */
package com.velvezo.plugins.azurespeech.core

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Azure translation callbacks sent from native code to Dart. */
class TranslateFlutterApi(
    private val binaryMessenger: BinaryMessenger,
    private val messageChannelSuffix: String = "",
) {
    companion object {
        /** The codec used by TranslateFlutterApi. */
        val codec: MessageCodec<Any?> by lazy {
            createCodec()
        }

        private fun createCodec(): AzureSpeechAbilityPigeonCodec {
            return AzureSpeechAbilityPigeonCodec()
        }
    }

    fun onResult(
        resultArg: AzureSpeechTranslateResult,
        callback: (Result<Unit>) -> Unit,
    ) {
        // With suffix "x" the name ends in "onResult.x"; with an empty suffix nothing is appended.
        val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
        val channelName = "dev.flutter.pigeon.azure_speech_ability.TranslateFlutterApi.onResult$separatedMessageChannelSuffix"
        val channel =
            BasicMessageChannel<Any?>(
                binaryMessenger,
                channelName,
                codec,
            )
        // The single argument is sent inside a one-element list. The reply lambda runs later, once
        // the other side answers.
        channel.send(listOf(resultArg)) {
            if (it is List<*>) {
                // A success reply has at most one element. An error reply is read as code, message
                // and details, in that order.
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
        val channelName = "dev.flutter.pigeon.azure_speech_ability.TranslateFlutterApi.onError$separatedMessageChannelSuffix"
        val channel =
            BasicMessageChannel<Any?>(
                binaryMessenger,
                channelName,
                codec,
            )
        // The arguments are sent in the order [instanceId, error], and the reply is read as in
        // onResult.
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
