/*
 * Implementations get only the button's name string, such as "playPause", not the key code.
 */
package com.melleria.plugin.native_handler.audio_focus

/** Told the name of each headset media button pressed while the session holds the buttons. */
interface OnMediaButtonListener {
    fun onMediaButtonEvent(btnName: String)
}
