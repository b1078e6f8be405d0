package com.velvezo.plugins.azurespeech.core;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Collections;
import java.util.List;

/**
 * kind 0 to 4 maps to initialize, start, write, commit and stop; the message's list gives the
 * call's arguments, and the reply is the success envelope [null].
 */
public final class AsrHostApiMessageHandler implements BasicMessageChannel.MessageHandler {
    // selects which host API call onMessage() dispatches to
    public final int kind;
    public final AzureSpeechAsrAsrHostApi api;

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        List args = (List) message;
        switch (this.kind) {
            case 0:
                this.api.initialize((String) args.get(0));
                break;
            case 1:
                this.api.start((String) args.get(0), (AzureSpeechAsrConfig) args.get(1));
                break;
            case 2:
                this.api.write((String) args.get(0), (AudioData) args.get(1));
                break;
            case 3:
                this.api.commit((String) args.get(0));
                break;
            case 4:
                this.api.stop((String) args.get(0));
                break;
            // Any unlisted kind falls through to dispose, so a wrong kind disposes instead of
            // failing.
            default:
                this.api.dispose((String) args.get(0));
                break;
        }
        reply.reply(Collections.singletonList(null));
    }

    public AsrHostApiMessageHandler(AzureSpeechAsrAsrHostApi api, int kind) {
        this.kind = kind;
        this.api = api;
    }
}
