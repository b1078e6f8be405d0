package com.velvezo.plugins.azurespeech.core;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Collections;
import java.util.List;

/**
 * kind 0 initializes and kind 1 translates; the message's list gives the call's arguments, and the
 * reply is the success envelope [null].
 */
public final class TranslateHostApiMessageHandler implements BasicMessageChannel.MessageHandler {
    // selects which host API call onMessage() dispatches to
    public final int kind;
    public final TranslateHostApi api;

    @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
    public final void onMessage(Object obj, BasicMessageChannel.Reply reply) {
        switch (this.kind) {
            case 0:
                this.api.initialize((String) ((List) obj).get(0));
                break;
            case 1:
                this.api.translate((String) ((List) obj).get(0), (AzureSpeechTranslateConfig) ((List) obj).get(1));
                break;
            // Every other kind disposes, so a mistaken kind triggers disposal.
            default:
                this.api.dispose((String) ((List) obj).get(0));
                break;
        }
        reply.reply(Collections.singletonList(null));
    }

    public TranslateHostApiMessageHandler(TranslateHostApi translateHostApi, int i) {
        this.kind = i;
        this.api = translateHostApi;
    }
}
