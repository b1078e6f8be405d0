package com.velvezo.plugins.azurespeech.asr;

import kotlin.Result;
import kotlin.jvm.functions.Function1;

/**
 * kind 0 goes to onResultSent, and any other value goes to onErrorSent.
 */
public final class AsrSessionResultHandler implements Function1 {
    // selects which session callback invoke() dispatches to
    public final int kind;

    public AsrSessionResultHandler(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.kind;
        Result result = (Result) obj;
        switch (i) {
            case 0:
                return AzureAsrManager.AsrSession.onResultSent(result);
            default:
                return AzureAsrManager.AsrSession.onErrorSent(result);
        }
    }
}
