package com.jieli.jl_audio_decode.exceptions;

/** Stand-in for the earbuds' audio decode library: its codec error. */
public class OpusException extends RuntimeException {
    public OpusException(String message) {
        super(message);
    }
}
