/*
 * Loads the beep into a MediaPlayer once at construction and frees it in close.
 */
package com.bririlor.scanner2;

import android.content.Context;
import android.media.MediaPlayer;

/** The scanner's beep (R.raw.beep) in a MediaPlayer, released by close(). */
public class SoundPoolUtil {
    public final Context context;
    public MediaPlayer mediaPlayer;

    public SoundPoolUtil(Context context) {
        this.context = context;
        mediaPlayer = MediaPlayer.create(context, R.raw.beep);
    }

    public void close() {
        // MediaPlayer.create can return null, and the field is nulled after release, so repeated
        // calls to close do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
