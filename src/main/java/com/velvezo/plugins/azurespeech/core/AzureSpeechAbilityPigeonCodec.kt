/*
 * Extends Flutter's StandardMessageCodec with the seven data classes of this package. Each is
 * tagged with a type byte from 129 to 135 and carried as the list from its toList. Values of any
 * other type fall through to the standard codec, and the Dart side must use the same bytes.
 */
package com.velvezo.plugins.azurespeech.core

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Writes each data class as its type byte followed by its toList, and reads it back through fromList. */
open class AzureSpeechAbilityPigeonCodec : StandardMessageCodec() {
    /**
     * readValue decodes the nested list with this same codec. A value that isn't a list yields
     * null instead of throwing.
     */
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type) {
            129.toByte() -> (readValue(buffer) as? List<Any?>)?.let { AzureSpeechAsrConfig.fromList(it) }
            130.toByte() -> (readValue(buffer) as? List<Any?>)?.let { AudioData.fromList(it) }
            131.toByte() -> (readValue(buffer) as? List<Any?>)?.let { AsrResult.fromList(it) }
            132.toByte() -> (readValue(buffer) as? List<Any?>)?.let { AzureSpeechTtsConfig.fromList(it) }
            133.toByte() -> (readValue(buffer) as? List<Any?>)?.let { AzureSpeechAsrTtsResult.fromList(it) }
            134.toByte() -> (readValue(buffer) as? List<Any?>)?.let { AzureSpeechTranslateConfig.fromList(it) }
            135.toByte() -> (readValue(buffer) as? List<Any?>)?.let { AzureSpeechTranslateResult.fromList(it) }
            else -> super.readValueOfType(type, buffer)
        }
    }

    /**
     * The byte written here must match the branch in readValueOfType. For example, an AsrResult
     * goes out as 131 and comes back through AsrResult.fromList.
     */
    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            is AzureSpeechAsrConfig -> { stream.write(129); writeValue(stream, value.toList()) }
            is AudioData -> { stream.write(130); writeValue(stream, value.toList()) }
            is AsrResult -> { stream.write(131); writeValue(stream, value.toList()) }
            is AzureSpeechTtsConfig -> { stream.write(132); writeValue(stream, value.toList()) }
            is AzureSpeechAsrTtsResult -> { stream.write(133); writeValue(stream, value.toList()) }
            is AzureSpeechTranslateConfig -> { stream.write(134); writeValue(stream, value.toList()) }
            is AzureSpeechTranslateResult -> { stream.write(135); writeValue(stream, value.toList()) }
            else -> super.writeValue(stream, value)
        }
    }
}
