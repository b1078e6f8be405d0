/*
 * Packages one of four argument-free AsrSession steps (session step, restart, retry of creation,
 * commit) as a Function0 bound to a session, with invoke() returning that step's result.
 */
package com.velvezo.plugins.azurespeech.asr;

import kotlin.jvm.functions.Function0;

public final class AsrSessionSupplier implements Function0 {
    // selects which session callback invoke() dispatches to
    public final int kind;
    public final AzureAsrManager.AsrSession session;

    @Override
    public final Object invoke() {
        // Kinds 0 to 2 pick a specific step, and 3 or any other value falls through to commit.
        switch (this.kind) {
            case 0:
                return AzureAsrManager.AsrSession.runSessionStep(this.session);
            case 1:
                return AzureAsrManager.AsrSession.runRestartSession(this.session);
            case 2:
                return AzureAsrManager.AsrSession.runRetryCreate(this.session);
            default:
                return AzureAsrManager.AsrSession.runCommit(this.session);
        }
    }

    public AsrSessionSupplier(AzureAsrManager.AsrSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }
}
