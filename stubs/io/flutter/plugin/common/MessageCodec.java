/* Stand-in for the Flutter embedding (the engine hosts the plugins and is not served here): only the members the plugins call. */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
