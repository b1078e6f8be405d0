package com.velvezo.plugins.azurespeech.core;

import io.flutter.plugin.common.BasicMessageChannel;

/**
 * kind 0 to 4 maps to initialize, start, write, commit and stop; the message and reply are passed
 * through as received.
 */
public final class AsrHostApiMessageHandler implements BasicMessageChannel.MessageHandler {
    // selects which host API call onMessage() dispatches to
    public final int kind;
    public final AzureSpeechAsrAsrHostApi api;

    @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
    public final void onMessage(Object obj, BasicMessageChannel.Reply reply) {
        switch (this.kind) {
            case 0:
                AzureSpeechAsrAsrHostApi.Companion.handleInitialize(this.api, obj, reply);
                return;
            case 1:
                AzureSpeechAsrAsrHostApi.Companion.handleStart(this.api, obj, reply);
                return;
            case 2:
                AzureSpeechAsrAsrHostApi.Companion.handleWrite(this.api, obj, reply);
                return;
            case 3:
                AzureSpeechAsrAsrHostApi.Companion.handleCommit(this.api, obj, reply);
                return;
            case 4:
                AzureSpeechAsrAsrHostApi.Companion.handleStop(this.api, obj, reply);
                return;
            // Any unlisted kind falls through to dispose, so a wrong kind disposes instead of
            // failing.
            default:
                AzureSpeechAsrAsrHostApi.Companion.handleDispose(this.api, obj, reply);
                return;
        }
    }

    public AsrHostApiMessageHandler(AzureSpeechAsrAsrHostApi azureSpeechAsrAsrHostApi, int i) {
        this.kind = i;
        this.api = azureSpeechAsrAsrHostApi;
    }
}
