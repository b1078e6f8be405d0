/*
 * Carries the credentials, region and optional endpoint together with the text and language pair
 * to translate, as the six-element list sent under type byte 134. The order of toList and fromList
 * is the wire format shared with Dart.
 */
package com.velvezo.plugins.azurespeech.core

/** Translation configuration supplied from Dart; a null or blank endpoint means the public one. */
data class AzureSpeechTranslateConfig(
    val subscriptionKey: String,
    val region: String,
    val endpoint: String? = null,
    val text: String,
    val fromLanguage: String,
    val toLanguage: String,
) {
    fun toList(): List<Any?> {
        return listOf(subscriptionKey, region, endpoint, text, fromLanguage, toLanguage)
    }

    companion object {
        /**
         * Only endpoint may be null; a null in any other position makes its cast throw.
         */
        fun fromList(pigeonVar_list: List<Any?>): AzureSpeechTranslateConfig {
            val subscriptionKey = pigeonVar_list[0] as String
            val region = pigeonVar_list[1] as String
            val endpoint = pigeonVar_list[2] as String?
            val text = pigeonVar_list[3] as String
            val fromLanguage = pigeonVar_list[4] as String
            val toLanguage = pigeonVar_list[5] as String
            return AzureSpeechTranslateConfig(subscriptionKey, region, endpoint, text, fromLanguage, toLanguage)
        }
    }
}
