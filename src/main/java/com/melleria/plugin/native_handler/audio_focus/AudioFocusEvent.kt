/*
 * Maps Android media key codes to the button names sent to Dart. getAudioFocusEvent scans the
 * entries in declaration order, so KEYCODE_MEDIA_PLAY_PAUSE gives PLAY_PAUSE with "playPause", and
 * any key not listed, such as a volume key, gives null.
 */
package com.melleria.plugin.native_handler.audio_focus

import android.view.KeyEvent

/** The headset media buttons that are reported, each with the name Dart receives. */
enum class AudioFocusEvent(val keyCode: Int, val btnName: String) {
    HEADSET_HOOK(KeyEvent.KEYCODE_HEADSETHOOK, "headsetHook"),
    PLAY_PAUSE(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "playPause"),
    PLAY(KeyEvent.KEYCODE_MEDIA_PLAY, "play"),
    PAUSE(KeyEvent.KEYCODE_MEDIA_PAUSE, "pause"),
    STOP(KeyEvent.KEYCODE_MEDIA_STOP, "stop"),
    NEXT(KeyEvent.KEYCODE_MEDIA_NEXT, "next"),
    PREVIOUS(KeyEvent.KEYCODE_MEDIA_PREVIOUS, "previous");

    companion object {
        /** The button of keyCode, or null for a key that is not reported. */
        fun getAudioFocusEvent(keyCode: Int): AudioFocusEvent? = entries.firstOrNull { it.keyCode == keyCode }
    }
}
