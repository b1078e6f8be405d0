package com.jieli.bluetooth.interfaces.rcsp.translation;

import com.jieli.bluetooth.bean.translation.TranslationResult;

/** Stand-in for the earbuds SDK: what an AI-translation api hands back to the SDK. */
public interface AITranslationCallback {
    /** The result's audio goes to the device. */
    void onTranslateResult(TranslationResult result);

    void onTranslateError(long id, int code, String message);
}
