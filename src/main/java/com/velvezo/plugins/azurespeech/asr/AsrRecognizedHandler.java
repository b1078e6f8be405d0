package com.velvezo.plugins.azurespeech.asr;

import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

/**
 * kind 0 handles recognizing events, and any other value handles recognized events; flag is passed
 * through unchanged.
 */
public final class AsrRecognizedHandler implements EventHandler {
    // selects which session callback onEvent() dispatches to
    public final int kind;
    public final boolean flag;
    public final AzureAsrManager.AsrSession session;

    @Override // com.microsoft.cognitiveservices.speech.util.EventHandler
    public final void onEvent(Object obj, Object obj2) {
        int i = this.kind;
        boolean z = this.flag;
        AzureAsrManager.AsrSession asrSession = this.session;
        switch (i) {
            case 0:
                // The event args are cast, so this handler may only be registered on events
                // carrying SpeechRecognitionEventArgs.
                AzureAsrManager.AsrSession.handleRecognizing(z, asrSession, obj, (SpeechRecognitionEventArgs) obj2);
                return;
            default:
                AzureAsrManager.AsrSession.handleRecognized(z, asrSession, obj, (SpeechRecognitionEventArgs) obj2);
                return;
        }
    }

    public AsrRecognizedHandler(boolean z, AzureAsrManager.AsrSession asrSession, int i) {
        this.kind = i;
        this.flag = z;
        this.session = asrSession;
    }
}
