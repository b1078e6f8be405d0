/* Stand-in for the earbuds' JLA-V2 codec library (native, ships for phones only): only the members the plugin calls. */
package com.jieli.lib.audio.v2.callback;

/** A codec stream's events. */
public interface OnStreamStateCallback {
    void onStart();

    void onStop(String reason);

    void onError(int code, String message);

    void onStreamData(byte[] data);
}
