package com.velvezo.plugins.azurespeech.asr;

import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

/**
 * kind 0 handles recognizing events, and any other value handles recognized events; isMultiLang is
 * passed through unchanged.
 */
public final class AsrRecognizedHandler implements EventHandler {
    // selects which session callback onEvent() dispatches to
    public final int kind;
    public final boolean isMultiLang;
    public final AzureAsrManager.AsrSession session;

    @Override
    public final void onEvent(Object sender, Object eventArgs) {
        switch (this.kind) {
            case 0:
                // The event args are cast, so this handler may only be registered on events
                // carrying SpeechRecognitionEventArgs.
                AzureAsrManager.AsrSession.handleRecognizing(this.isMultiLang, this.session, sender, (SpeechRecognitionEventArgs) eventArgs);
                return;
            default:
                AzureAsrManager.AsrSession.handleRecognized(this.isMultiLang, this.session, sender, (SpeechRecognitionEventArgs) eventArgs);
                return;
        }
    }

    public AsrRecognizedHandler(boolean isMultiLang, AzureAsrManager.AsrSession session, int kind) {
        this.kind = kind;
        this.isMultiLang = isMultiLang;
        this.session = session;
    }
}
