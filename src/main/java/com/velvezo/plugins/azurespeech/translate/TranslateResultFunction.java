/*
 * Covers two callbacks on a translate instance in one Function1 class: index 0 passes the incoming
 * kotlin Result to checkTranslateResult, and any other index passes it to checkErrorResult. The
 * checker's return value becomes the return value of invoke.
 */
package com.velvezo.plugins.azurespeech.translate;

import kotlin.Result;
import kotlin.jvm.functions.Function1;

public final class TranslateResultFunction implements Function1 {
    public final AzureTranslateManager.TranslateInstance instance;
    public final int caseIndex;

    public TranslateResultFunction(AzureTranslateManager.TranslateInstance instance, int caseIndex) {
        this.caseIndex = caseIndex;
        this.instance = instance;
    }

    @Override
    public final Object invoke(Object arg) {
        // arg must be a kotlin Result, or the cast throws ClassCastException.
        switch (caseIndex) {
            case 0:
                return AzureTranslateManager.TranslateInstance.checkTranslateResult(instance, (Result) arg);
            default:
                return AzureTranslateManager.TranslateInstance.checkErrorResult(instance, (Result) arg);
        }
    }
}
