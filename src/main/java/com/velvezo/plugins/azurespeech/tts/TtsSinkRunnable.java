/*
 * Delivers a synthesis result through the audio sink: case 0 sends it as a write result, and any
 * other index sends it as a close result. The result field is already typed, so unlike the session
 * runnables no cast is needed.
 */
package com.velvezo.plugins.azurespeech.tts;

import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsResult;

public final class TtsSinkRunnable implements Runnable {
    public final AzureTtsManager.FlutterAudioSink sink;
    public final AzureSpeechAsrTtsResult result;
    public final int caseIndex;

    public TtsSinkRunnable(AzureTtsManager.FlutterAudioSink sink, AzureSpeechAsrTtsResult result, int caseIndex) {
        this.caseIndex = caseIndex;
        this.sink = sink;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                AzureTtsManager.FlutterAudioSink.sendWriteResult(sink, result);
                return;
            default:
                AzureTtsManager.FlutterAudioSink.sendCloseResult(sink, result);
                return;
        }
    }
}
