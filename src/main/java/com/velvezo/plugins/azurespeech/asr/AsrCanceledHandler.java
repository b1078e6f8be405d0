/*
 * Routes Speech SDK event callbacks for one recognition session to static handlers on
 * AzureAsrManager.AsrSession, so one class serves both the session-stopped and the canceled event,
 * chosen by kind.
 */
package com.velvezo.plugins.azurespeech.asr;

import com.microsoft.cognitiveservices.speech.SessionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionCanceledEventArgs;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

public final class AsrCanceledHandler implements EventHandler {
    // selects which session callback onEvent() dispatches to
    public final int kind;
    public final AzureAsrManager.AsrSession session;

    @Override
    public final void onEvent(Object sender, Object eventArgs) {
        // Kind 0 treats eventArgs as SessionEventArgs and any other kind as
        // SpeechRecognitionCanceledEventArgs, so registering a handler for the wrong event makes
        // the cast throw ClassCastException.
        switch (this.kind) {
            case 0:
                AzureAsrManager.AsrSession.onSessionStopped(this.session, sender, (SessionEventArgs) eventArgs);
                return;
            default:
                AzureAsrManager.AsrSession.onCanceled(this.session, sender, (SpeechRecognitionCanceledEventArgs) eventArgs);
                return;
        }
    }

    public AsrCanceledHandler(AzureAsrManager.AsrSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }
}
