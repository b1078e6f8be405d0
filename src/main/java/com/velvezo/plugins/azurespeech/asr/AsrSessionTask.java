package com.velvezo.plugins.azurespeech.asr;

import com.velvezo.plugins.azurespeech.core.AsrResult;

import kotlin.jvm.functions.Function0;

/**
 * kind selects the callback, and argument is cast to that callback's type, so a mismatched pair
 * throws ClassCastException.
 */
public final class AsrSessionTask implements Runnable {
    // selects which session callback run() dispatches to
    public final int kind;
    public final AzureAsrManager.AsrSession session;
    public final Object argument;

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        AzureAsrManager.AsrSession asrSession = this.session;
        Object obj = this.argument;
        switch (i) {
            case 0:
                AzureAsrManager.AsrSession.deliverError(asrSession, (String) obj);
                return;
            case 1:
                AzureAsrManager.AsrSession.runBlock(asrSession, (Function0) obj);
                return;
            // Any kind other than 0 or 1 delivers a result.
            default:
                AzureAsrManager.AsrSession.deliverResult(asrSession, (AsrResult) obj);
                return;
        }
    }

    public AsrSessionTask(AzureAsrManager.AsrSession asrSession, Object obj, int i) {
        this.kind = i;
        this.session = asrSession;
        this.argument = obj;
    }
}
