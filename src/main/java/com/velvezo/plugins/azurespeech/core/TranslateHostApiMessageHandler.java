package com.velvezo.plugins.azurespeech.core;

import io.flutter.plugin.common.BasicMessageChannel;

/**
 * kind 0 initializes and kind 1 translates; the message and reply are forwarded unchanged.
 */
public final class TranslateHostApiMessageHandler implements BasicMessageChannel.MessageHandler {
    // selects which host API call onMessage() dispatches to
    public final int kind;
    public final TranslateHostApi api;

    @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
    public final void onMessage(Object obj, BasicMessageChannel.Reply reply) {
        switch (this.kind) {
            case 0:
                TranslateHostApi.Companion.handleInitialize(this.api, obj, reply);
                return;
            case 1:
                TranslateHostApi.Companion.handleTranslate(this.api, obj, reply);
                return;
            // Every other kind disposes, so a mistaken kind triggers disposal.
            default:
                TranslateHostApi.Companion.handleDispose(this.api, obj, reply);
                return;
        }
    }

    public TranslateHostApiMessageHandler(TranslateHostApi translateHostApi, int i) {
        this.kind = i;
        this.api = translateHostApi;
    }
}
