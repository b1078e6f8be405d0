package com.velvezo.plugins.azurespeech.tts;

import kotlin.Result;
import kotlin.jvm.functions.Function1;

public final class TtsResultFunction implements Function1 {
    public final int caseIndex;

    public TtsResultFunction(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final Object invoke(Object arg) {
        // Indices 0 and 1 check sink close and write results, and 2 checks session completion.
        // Index 3, or any other value, falls through to the session error check.
        switch (caseIndex) {
            case 0:
                return AzureTtsManager.FlutterAudioSink.checkCloseResult((Result) arg);
            case 1:
                return AzureTtsManager.FlutterAudioSink.checkWriteResult((Result) arg);
            case 2:
                return AzureTtsManager.TtsSession.checkCompletionResult((Result) arg);
            default:
                return AzureTtsManager.TtsSession.checkErrorResult((Result) arg);
        }
    }
}
