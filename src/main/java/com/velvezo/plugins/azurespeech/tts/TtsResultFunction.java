package com.velvezo.plugins.azurespeech.tts;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TtsResultFunction implements Function1 {
    public final int caseIndex;

    public TtsResultFunction(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final Object invoke(Object arg) {
        // Indices 0 and 1 answer the sink's close and write results, and 2 the session's completion.
        // Index 3, or any other value, answers the session's error. Like their lambdas, each ignores
        // the Result.
        switch (caseIndex) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return Unit.INSTANCE;
            case 2:
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
