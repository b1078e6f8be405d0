/*
 * Single-method contract that sends a Payload and returns the ResponseData for it.
 */
package app.payload;

public interface Transport {
    ResponseData post(Payload payload);
}
