/* Stand-in for the Flutter embedding (the engine hosts the plugins and is not served here): only the members the plugins call. */
package io.flutter.plugin.common;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Dart subscribes and unsubscribes with the method calls "listen" and "cancel"; events travel as
 * success envelopes, errors as error envelopes and the end of the stream as an empty message.
 */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        MethodChannel calls = new MethodChannel(messenger, name);
        if (handler == null) {
            calls.setMethodCallHandler(null);
            return;
        }
        AtomicReference<Sink> active = new AtomicReference<>();
        calls.setMethodCallHandler((call, result) -> {
            if (call.method.equals("listen")) {
                // A second listen replaces the active sink without calling onCancel for the old
                // stream, unlike Flutter, which cancels it first. If onListen throws, this sink
                // stays active, while Flutter clears it before sending the error reply.
                Sink sink = new Sink(active);
                active.set(sink);
                handler.onListen(call.arguments, sink);
                result.success(null);
            } else if (call.method.equals("cancel")) {
                if (active.getAndSet(null) == null) {
                    result.error("error", "No active stream to cancel", null);
                    return;
                }
                handler.onCancel(call.arguments);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    /** Sends while it is the channel's active sink and has not ended. */
    private final class Sink implements EventSink {
        private final AtomicReference<Sink> active;
        private volatile boolean ended;

        Sink(AtomicReference<Sink> active) {
            this.active = active;
        }

        private boolean open() {
            return !ended && active.get() == this;
        }

        @Override
        public void success(Object event) {
            if (open()) {
                messenger.send(name, MethodChannel.successEnvelope(event));
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (open()) {
                messenger.send(name, MethodChannel.errorEnvelope(errorCode, errorMessage, errorDetails));
            }
        }

        @Override
        public void endOfStream() {
            if (open()) {
                ended = true;
                messenger.send(name, null);
            }
        }
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
