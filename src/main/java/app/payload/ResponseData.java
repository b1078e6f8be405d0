/*
 * Mutable result of Transport.post, holding a raw body, the response headers and an integer status
 * code.
 */
package app.payload;

import java.util.Map;

public final class ResponseData {
    public byte[] body;
    public Map headers;
    public int status;
}
