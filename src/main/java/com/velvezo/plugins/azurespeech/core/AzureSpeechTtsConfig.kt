/*
 * Carries subscriptionKey, region, vcn and text, in that order, as the four-element list sent
 * under type byte 132.
 */
package com.velvezo.plugins.azurespeech.core

/** TTS configuration supplied from Dart. */
data class AzureSpeechTtsConfig(
    val subscriptionKey: String,
    val region: String,
    val vcn: String,
    val text: String,
) {
    fun toList(): List<Any?> {
        return listOf(subscriptionKey, region, vcn, text)
    }

    companion object {
        /**
         * Every element is required; a null or missing one makes its cast throw.
         */
        fun fromList(pigeonVar_list: List<Any?>): AzureSpeechTtsConfig {
            val subscriptionKey = pigeonVar_list[0] as String
            val region = pigeonVar_list[1] as String
            val vcn = pigeonVar_list[2] as String
            val text = pigeonVar_list[3] as String
            return AzureSpeechTtsConfig(subscriptionKey, region, vcn, text)
        }
    }
}
