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

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        List args = (List) message;
        switch (this.kind) {
            case 0:
                this.api.initialize((String) args.get(0));
                break;
            case 1:
                this.api.translate((String) args.get(0), (AzureSpeechTranslateConfig) args.get(1));
                break;
            // Every other kind disposes, so a mistaken kind triggers disposal.
            default:
                this.api.dispose((String) args.get(0));
                break;
        }
        reply.reply(Collections.singletonList(null));
    }

    public TranslateHostApiMessageHandler(TranslateHostApi api, int kind) {
        this.kind = kind;
        this.api = api;
    }
}
