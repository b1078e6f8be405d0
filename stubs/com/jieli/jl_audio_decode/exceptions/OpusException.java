/* Stand-in for the earbuds' audio decode library (native, ships for phones only): only the members the plugin calls. */
package com.jieli.jl_audio_decode.exceptions;

/** Its codec error. */
public class OpusException extends RuntimeException {
    public OpusException(String message) {
        super(message);
    }
}
