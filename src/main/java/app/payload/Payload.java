/*
 * Mutable request holder with a key, a raw byte body and a header map, passed to Transport.post.
 */
package app.payload;

import java.util.HashMap;

public final class Payload {
    public String key;
    public byte[] body;
    public HashMap headers;
}
