/*
 * Runnable that hands a channel-and-tag pair and a payload map to TtsChannelCallbacks, so the
 * reply to Flutter can be posted to another thread.
 */
package com.example.spark_chain.tts;

import android.util.Pair;

import java.util.HashMap;

public final class TtsResultTask implements Runnable {
    public final int variant;
    public final Pair channelAndTag;
    public final HashMap payload;

    public TtsResultTask(Pair channelAndTag, HashMap payload, int variant) {
        this.variant = variant;
        this.channelAndTag = channelAndTag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // 0 posts a result, and any other value posts an error.
        switch(this.variant) {
            case 0:
                TtsChannelCallbacks.postResultToChannel(this.channelAndTag, this.payload);
                return;
            default:
                TtsChannelCallbacks.postErrorToChannel(this.channelAndTag, this.payload);
        }
    }
}
