/*
 * Carries one translation outcome as the seven-element list sent under type byte 135. Only
 * instanceId and status are required, so a result can hold the translated text, an error message,
 * or neither.
 */
package com.velvezo.plugins.azurespeech.core

/** A translation result sent to Dart. */
data class AzureSpeechTranslateResult(
    val instanceId: String,
    val status: Long,
    val translatedText: String? = null,
    val errorMessage: String? = null,
    val fromLanguage: String? = null,
    val toLanguage: String? = null,
    val originalText: String? = null,
) {
    fun toList(): List<Any?> {
        // The order here is the wire format. fromList reads the same seven positions, so the two
        // must change together.
        return listOf(instanceId, status, translatedText, errorMessage, fromLanguage, toLanguage, originalText)
    }

    companion object {
        fun fromList(pigeonVar_list: List<Any?>): AzureSpeechTranslateResult {
            val instanceId = pigeonVar_list[0] as String
            val status = pigeonVar_list[1] as Long
            val translatedText = pigeonVar_list[2] as String?
            val errorMessage = pigeonVar_list[3] as String?
            val fromLanguage = pigeonVar_list[4] as String?
            val toLanguage = pigeonVar_list[5] as String?
            val originalText = pigeonVar_list[6] as String?
            return AzureSpeechTranslateResult(
                instanceId, status, translatedText, errorMessage, fromLanguage, toLanguage, originalText,
            )
        }
    }
}
