/*
 * Turns an AsrSession error delivery, block execution or result delivery into a Runnable, so it
 * can be handed to anything that takes a Runnable and run later with the session and argument
 * captured at construction.
 */
package com.velvezo.plugins.azurespeech.asr;

import com.velvezo.plugins.azurespeech.core.AsrResult;

import kotlin.jvm.functions.Function0;

public final class AsrSessionTask implements Runnable {
    // selects which session callback run() dispatches to
    public final int kind;
    public final AzureAsrManager.AsrSession session;
    /**
     * Holds a String error message for kind 0, a Function0 block for kind 1 and an AsrResult for
     * any other kind; run() casts it to match, so a mismatched pair throws ClassCastException.
     */
    public final Object argument;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AzureAsrManager.AsrSession.deliverError(this.session, (String) this.argument);
                return;
            case 1:
                AzureAsrManager.AsrSession.runBlock(this.session, (Function0) this.argument);
                return;
            default:
                AzureAsrManager.AsrSession.deliverResult(this.session, (AsrResult) this.argument);
                return;
        }
    }

    public AsrSessionTask(AzureAsrManager.AsrSession session, Object argument, int kind) {
        this.kind = kind;
        this.session = session;
        this.argument = argument;
    }
}
