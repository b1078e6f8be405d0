/*
 * Holds one speech recognition result and converts it to and from the positional list the codec
 * sends under type byte 131. The order instanceId, status, text, isLast, error, detectedLanguage
 * is the wire format, so toList and fromList must change together.
 */
package com.velvezo.plugins.azurespeech.core

/** A recognition result sent to Dart. */
data class AsrResult(
    val instanceId: String,
    val status: Long,
    val text: String? = null,
    val isLast: Boolean,
    val error: String? = null,
    val detectedLanguage: String? = null,
) {
    fun toList(): List<Any?> {
        return listOf(instanceId, status, text, isLast, error, detectedLanguage)
    }

    companion object {
        /**
         * Elements are cast by position. A shorter list, or a null where a non-null type is
         * expected, makes it throw.
         */
        fun fromList(pigeonVar_list: List<Any?>): AsrResult {
            val instanceId = pigeonVar_list[0] as String
            val status = pigeonVar_list[1] as Long
            val text = pigeonVar_list[2] as String?
            val isLast = pigeonVar_list[3] as Boolean
            val error = pigeonVar_list[4] as String?
            val detectedLanguage = pigeonVar_list[5] as String?
            return AsrResult(instanceId, status, text, isLast, error, detectedLanguage)
        }
    }
}
