/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.interfaces.rcsp.translation;

import com.jieli.bluetooth.bean.translation.TranslationResult;

/** What an AI-translation api hands back to the SDK. */
public interface AITranslationCallback {
    /** The result's audio goes to the device. */
    void onTranslateResult(TranslationResult result);

    void onTranslateError(long id, int code, String message);
}
