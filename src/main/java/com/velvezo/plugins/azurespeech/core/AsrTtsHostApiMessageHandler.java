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

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        List args = (List) message;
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

    public AsrTtsHostApiMessageHandler(AzureSpeechAsrTtsHostApi api, int kind) {
        this.kind = kind;
        this.api = api;
    }
}
