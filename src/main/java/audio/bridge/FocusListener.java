/*
 * Bridges media-button events from the audio-focus listener to Dart through AudioPlugin's channel.
 */
package audio.bridge;

import com.melleria.plugin.native_handler.audio_focus.OnMediaButtonListener;

/**
 * Sends each headset media-button name to Dart on the plugin's channel. It is made before the
 * plugin's fields are set, so it reads the channel only when an event comes.
 */
public final class FocusListener implements OnMediaButtonListener {
    private final AudioPlugin plugin;

    public FocusListener(AudioPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onMediaButtonEvent(String btnName) {
        // Dart receives a call named onMediaButtonEvent whose only argument is the button name
        // string.
        plugin.channel.invokeMethod("onMediaButtonEvent", btnName);
    }
}
