package com.velvezo.plugins.azurespeech.asr;

import com.velvezo.plugins.azurespeech.core.AudioData;
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrConfig;

import kotlin.jvm.functions.Function0;

/**
 * argument must be an AzureSpeechAsrConfig for kinds 0 and 1 and AudioData otherwise; a mismatch
 * throws ClassCastException.
 */
public final class AsrSessionAction implements Function0 {
    // selects which session callback invoke() dispatches to
    public final int kind;
    public final AzureAsrManager.AsrSession session;
    public final Object argument;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        AzureAsrManager.AsrSession asrSession = this.session;
        Object obj = this.argument;
        switch (i) {
            case 0:
                return AzureAsrManager.AsrSession.runStart(asrSession, (AzureSpeechAsrConfig) obj);
            case 1:
                return AzureAsrManager.AsrSession.runCreateAndStartRecognizer(asrSession, (AzureSpeechAsrConfig) obj);
            // Any kind other than 0 or 1 delivers audio.
            default:
                return AzureAsrManager.AsrSession.deliverAudio(asrSession, (AudioData) obj);
        }
    }

    public AsrSessionAction(AzureAsrManager.AsrSession asrSession, Object obj, int i) {
        this.kind = i;
        this.session = asrSession;
        this.argument = obj;
    }
}
