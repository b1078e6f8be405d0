/*
 * Runs a session action chosen by index: 0 disposes the session and any other value stops it, each
 * through a static helper on TtsSession.
 */
package com.velvezo.plugins.azurespeech.tts;

public final class TtsSessionActionRunnable implements Runnable {
    public final AzureTtsManager.TtsSession session;
    public final int caseIndex;

    public TtsSessionActionRunnable(AzureTtsManager.TtsSession session, int caseIndex) {
        this.caseIndex = caseIndex;
        this.session = session;
    }

    @Override
    public final void run() {
        // Only 0 means dispose, so any unexpected index stops the session.
        switch (caseIndex) {
            case 0:
                AzureTtsManager.TtsSession.disposeSession(session);
                return;
            default:
                AzureTtsManager.TtsSession.stopSession(session);
                return;
        }
    }
}
