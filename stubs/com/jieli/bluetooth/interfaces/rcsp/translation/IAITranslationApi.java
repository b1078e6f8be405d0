/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.interfaces.rcsp.translation;

import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.TranslationMode;

/** The AI-translation api an app gives TranslationImpl. */
public interface IAITranslationApi {
    boolean isWorking();

    /** A mode was entered: results and errors go to callback until onStopTranslation. */
    void onStartTranslation(TranslationMode mode, AITranslationCallback callback);

    void onStopTranslation();

    /** Audio the device recorded. */
    void onReceiveAudio(AudioData data);
}
