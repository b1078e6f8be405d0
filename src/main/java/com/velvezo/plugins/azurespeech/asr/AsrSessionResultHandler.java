/*
 * Adapts a Kotlin Result callback to one of two AsrSession handlers: kind 0 goes to onResultSent,
 * and any other kind goes to onErrorSent.
 */
package com.velvezo.plugins.azurespeech.asr;

import kotlin.Result;
import kotlin.jvm.functions.Function1;

public final class AsrSessionResultHandler implements Function1 {
    // selects which session callback invoke() dispatches to
    public final int kind;

    public AsrSessionResultHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        // No session is held, because both targets take only the Result.
        Result result = (Result) arg;
        switch (this.kind) {
            case 0:
                return AzureAsrManager.AsrSession.onResultSent(result);
            default:
                return AzureAsrManager.AsrSession.onErrorSent(result);
        }
    }
}
