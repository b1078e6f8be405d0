/*
 * Runs one of two deliveries for a translate instance on whatever thread executes it: case 0 casts
 * the payload to AzureSpeechTranslateResult and sends it as a result, and any other index casts it
 * to String and sends it as an error message.
 */
package com.velvezo.plugins.azurespeech.translate;

import com.velvezo.plugins.azurespeech.core.AzureSpeechTranslateResult;

public final class TranslateCallbackRunnable implements Runnable {
    public final AzureTranslateManager.TranslateInstance instance;
    public final Object payload;
    public final int caseIndex;

    public TranslateCallbackRunnable(AzureTranslateManager.TranslateInstance instance, Object payload, int caseIndex) {
        this.caseIndex = caseIndex;
        this.instance = instance;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The payload type must match caseIndex; a mismatch throws ClassCastException when run,
        // not when the runnable is built.
        switch (caseIndex) {
            case 0: {
                AzureSpeechTranslateResult result = (AzureSpeechTranslateResult) payload;
                AzureTranslateManager.TranslateInstance.sendTranslateResult(instance, result);
                return;
            }
            default: {
                String reason = (String) payload;
                AzureTranslateManager.TranslateInstance.sendErrorMessage(instance, reason);
                return;
            }
        }
    }
}
