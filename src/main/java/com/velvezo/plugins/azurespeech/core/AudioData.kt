/*
 * Wraps one ByteArray so the codec can send it as a one-element list under type byte 130.
 * Data-class equality compares the array by reference.
 */
package com.velvezo.plugins.azurespeech.core

/** A chunk of raw PCM audio supplied from Dart. */
data class AudioData(
    val data: ByteArray,
) {
    fun toList(): List<Any?> {
        return listOf(data)
    }

    companion object {
        fun fromList(pigeonVar_list: List<Any?>): AudioData {
            val data = pigeonVar_list[0] as ByteArray
            return AudioData(data)
        }
    }
}
