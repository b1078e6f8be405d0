/* Stand-in for the Flutter embedding (the engine hosts the plugins and is not served here): only the members the plugins call. */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message) {
        send(message, null);
    }

    public void send(T message, Reply<T> callback) {
        // An exception thrown by the reply callback here reaches the messenger, unlike Flutter,
        // which catches and logs it.
        messenger.send(name, codec.encodeMessage(message),
                callback == null ? null : bytes -> callback.reply(codec.decodeMessage(bytes)));
    }

    public void setMessageHandler(MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingMessageHandler<>(handler, codec));
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }

    /** The engine side reads the codec of a registered handler to encode what it sends to it. */
    public static final class IncomingMessageHandler<T> implements BinaryMessenger.BinaryMessageHandler {
        private final MessageHandler<T> handler;
        public final MessageCodec<T> codec;

        IncomingMessageHandler(MessageHandler<T> handler, MessageCodec<T> codec) {
            this.handler = handler;
            this.codec = codec;
        }

        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            // A RuntimeException from the handler reaches the messenger in this stub, unlike
            // Flutter, which logs it and replies with null.
            handler.onMessage(codec.decodeMessage(message), value -> reply.reply(codec.encodeMessage(value)));
        }
    }
}
