package com.jieli.lib.audio.v2.callback;

/** Stand-in for the earbuds' JLA-V2 codec library: a codec stream's events. */
public interface OnStreamStateCallback {
    void onStart();

    void onStop(String reason);

    void onError(int code, String message);

    void onStreamData(byte[] data);
}
