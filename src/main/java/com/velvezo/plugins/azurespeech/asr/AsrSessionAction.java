/*
 * Binds one AsrSession call and its argument into a Kotlin Function0, so starting a session,
 * creating and starting the recognizer, or delivering audio can be passed around and run later
 * through invoke(), which returns what that session method returns.
 */
package com.velvezo.plugins.azurespeech.asr;

import com.velvezo.plugins.azurespeech.core.AudioData;
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrConfig;

import kotlin.jvm.functions.Function0;

public final class AsrSessionAction implements Function0 {
    // selects which session callback invoke() dispatches to
    public final int kind;
    public final AzureAsrManager.AsrSession session;
    /**
     * Holds an AzureSpeechAsrConfig for kinds 0 and 1 and AudioData for any other kind; a
     * mismatched pair throws ClassCastException only when invoke() runs.
     */
    public final Object argument;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AzureAsrManager.AsrSession.runStart(this.session, (AzureSpeechAsrConfig) this.argument);
            case 1:
                return AzureAsrManager.AsrSession.runCreateAndStartRecognizer(this.session, (AzureSpeechAsrConfig) this.argument);
            default:
                return AzureAsrManager.AsrSession.deliverAudio(this.session, (AudioData) this.argument);
        }
    }

    public AsrSessionAction(AzureAsrManager.AsrSession session, Object argument, int kind) {
        this.kind = kind;
        this.session = session;
        this.argument = argument;
    }
}
