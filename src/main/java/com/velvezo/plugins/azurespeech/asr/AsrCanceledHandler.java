package com.velvezo.plugins.azurespeech.asr;

import com.microsoft.cognitiveservices.speech.SessionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionCanceledEventArgs;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

/**
 * kind 0 expects session-stopped events, and any other value expects canceled events; the args are
 * cast to match, so kind must fit the event it is registered on.
 */
public final class AsrCanceledHandler implements EventHandler {
    // selects which session callback onEvent() dispatches to
    public final int kind;
    public final AzureAsrManager.AsrSession session;

    @Override // com.microsoft.cognitiveservices.speech.util.EventHandler
    public final void onEvent(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                AzureAsrManager.AsrSession.onSessionStopped(this.session, obj, (SessionEventArgs) obj2);
                return;
            default:
                AzureAsrManager.AsrSession.onCanceled(this.session, obj, (SpeechRecognitionCanceledEventArgs) obj2);
                return;
        }
    }

    public AsrCanceledHandler(AzureAsrManager.AsrSession asrSession, int i) {
        this.kind = i;
        this.session = asrSession;
    }
}
