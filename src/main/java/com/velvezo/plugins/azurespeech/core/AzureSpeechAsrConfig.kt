/*
 * Carries the ASR settings sent from Dart and converts them to and from the positional list form
 * that the message codec uses.
 */
package com.velvezo.plugins.azurespeech.core

/** ASR configuration supplied from Dart. */
data class AzureSpeechAsrConfig(
    val subscriptionKey: String,
    val region: String,
    val language: String? = null,
    val languages: List<String>? = null,
) {
    fun toList(): List<Any?> {
        return listOf(
            subscriptionKey,
            region,
            language,
            languages,
        )
    }

    companion object {
        /**
         * Indices must match toList: 0 key, 1 region, 2 language, 3 languages; listOf("k", "r",
         * null, null) yields a config with both optional fields null.
         */
        fun fromList(pigeonVar_list: List<Any?>): AzureSpeechAsrConfig {
            val subscriptionKey = pigeonVar_list[0] as String
            val region = pigeonVar_list[1] as String
            val language = pigeonVar_list[2] as String?
            val languages = pigeonVar_list[3] as List<String>?
            return AzureSpeechAsrConfig(subscriptionKey, region, language, languages)
        }
    }
}
