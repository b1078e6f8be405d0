package com.velvezo.plugins.azurespeech.core;

import io.flutter.plugin.common.BasicMessageChannel;

/**
 * kind 0 to 2 maps to initialize, start and stop; the message and reply are passed through
 * unchanged.
 */
public final class AsrTtsHostApiMessageHandler implements BasicMessageChannel.MessageHandler {
    // selects which host API call onMessage() dispatches to
    public final int kind;
    public final AzureSpeechAsrTtsHostApi api;

    @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
    public final void onMessage(Object obj, BasicMessageChannel.Reply reply) {
        switch (this.kind) {
            case 0:
                AzureSpeechAsrTtsHostApi.Companion.handleInitialize(this.api, obj, reply);
                return;
            case 1:
                AzureSpeechAsrTtsHostApi.Companion.handleStart(this.api, obj, reply);
                return;
            case 2:
                AzureSpeechAsrTtsHostApi.Companion.handleStop(this.api, obj, reply);
                return;
            // Any other kind, including an unexpected one, disposes.
            default:
                AzureSpeechAsrTtsHostApi.Companion.handleDispose(this.api, obj, reply);
                return;
        }
    }

    public AsrTtsHostApiMessageHandler(AzureSpeechAsrTtsHostApi azureSpeechAsrTtsHostApi, int i) {
        this.kind = i;
        this.api = azureSpeechAsrTtsHostApi;
    }
}
