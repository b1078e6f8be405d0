/*
 * Wraps a MediaPlayer that loops a bundled raw audio resource. init must run before any other
 * member, because the player is a lateinit field.
 */
package com.melleria.plugin.native_handler.audio_focus

import android.content.Context
import android.media.MediaPlayer

import com.melleria.plugin.native_handler.R

class AudioFocusPlayer {

    private lateinit var mediaPlayer: MediaPlayer

    val isPlaying
        get() = mediaPlayer.isPlaying

    fun init(context: Context) {
        mediaPlayer = MediaPlayer.create(context, R.raw.audio_focus_assistant)
        // Looping keeps the sound going until pause, stop or release.
        mediaPlayer.isLooping = true
    }

    fun start() {
        mediaPlayer.start()
    }

    fun pause() {
        mediaPlayer.pause()
    }

    fun stop() {
        mediaPlayer.stop()
    }

    fun release() {
        mediaPlayer.release()
    }

}
