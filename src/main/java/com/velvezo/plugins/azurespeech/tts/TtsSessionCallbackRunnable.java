/*
 * Runs one of three session steps chosen by caseIndex, casting the payload to the type that step
 * needs: 0 sends an AzureSpeechAsrTtsResult as the completion result, 1 starts the session with an
 * AzureSpeechTtsConfig, and any other value sends a String as an error message.
 */
package com.velvezo.plugins.azurespeech.tts;

import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsResult;
import com.velvezo.plugins.azurespeech.core.AzureSpeechTtsConfig;

public final class TtsSessionCallbackRunnable implements Runnable {
    public final AzureTtsManager.TtsSession session;
    public final Object payload;
    public final int caseIndex;

    public TtsSessionCallbackRunnable(AzureTtsManager.TtsSession session, Object payload, int caseIndex) {
        this.caseIndex = caseIndex;
        this.session = session;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // A payload that does not match its index throws ClassCastException when run, not when the
        // runnable is built.
        switch (caseIndex) {
            case 0: {
                AzureSpeechAsrTtsResult result = (AzureSpeechAsrTtsResult) payload;
                AzureTtsManager.TtsSession.sendCompletionResult(session, result);
                return;
            }
            case 1: {
                AzureSpeechTtsConfig config = (AzureSpeechTtsConfig) payload;
                AzureTtsManager.TtsSession.startSession(session, config);
                return;
            }
            default: {
                String reason = (String) payload;
                AzureTtsManager.TtsSession.sendErrorMessage(session, reason);
                return;
            }
        }
    }
}
