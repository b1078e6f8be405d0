/*
 * Carries one synthesis event as the five-element list the codec sends under type byte 133. The
 * order instanceId, status, audioData, isLastAudioChunk, error is the wire format, and audioData
 * and error may be null.
 */
package com.velvezo.plugins.azurespeech.core

/** A synthesis result sent to Dart: an audio chunk, or the completion. */
data class AzureSpeechAsrTtsResult(
    val instanceId: String,
    val status: Long,
    val audioData: ByteArray? = null,
    val isLastAudioChunk: Boolean,
    val error: String? = null,
) {
    fun toList(): List<Any?> {
        return listOf(instanceId, status, audioData, isLastAudioChunk, error)
    }

    companion object {
        /**
         * Elements are cast by position, so a shorter list or a null for a non-null field makes it
         * throw. Data-class equality compares audioData by reference.
         */
        fun fromList(pigeonVar_list: List<Any?>): AzureSpeechAsrTtsResult {
            val instanceId = pigeonVar_list[0] as String
            val status = pigeonVar_list[1] as Long
            val audioData = pigeonVar_list[2] as ByteArray?
            val isLastAudioChunk = pigeonVar_list[3] as Boolean
            val error = pigeonVar_list[4] as String?
            return AzureSpeechAsrTtsResult(instanceId, status, audioData, isLastAudioChunk, error)
        }
    }
}
