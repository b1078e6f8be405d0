package com.velvezo.plugins.azurespeech.core;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Collections;
import java.util.List;

/**
 * kind 0 to 2 maps to initialize, start and stop; the message's list gives the call's arguments,
 * and the reply is the success envelope [null].
 */
public final class AsrTtsHostApiMessageHandler implements BasicMessageChannel.MessageHandler {
    // selects which host API call onMessage() dispatches to
    public final int kind;
    public final AzureSpeechAsrTtsHostApi api;

    @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
    public final void onMessage(Object obj, BasicMessageChannel.Reply reply) {
        List args = (List) obj;
        switch (this.kind) {
            case 0:
                this.api.initialize((String) args.get(0));
                break;
            case 1:
                this.api.start((String) args.get(0), (AzureSpeechTtsConfig) args.get(1));
                break;
            case 2:
                this.api.stop((String) args.get(0));
                break;
            // Any other kind, including an unexpected one, disposes.
            default:
                this.api.dispose((String) args.get(0));
                break;
        }
        reply.reply(Collections.singletonList(null));
    }

    public AsrTtsHostApiMessageHandler(AzureSpeechAsrTtsHostApi azureSpeechAsrTtsHostApi, int i) {
        this.kind = i;
        this.api = azureSpeechAsrTtsHostApi;
    }
}
