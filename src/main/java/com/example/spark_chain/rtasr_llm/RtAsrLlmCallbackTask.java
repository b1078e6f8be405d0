/*
 * Runnable that makes one Flutter method-channel call with the stored params map, so the call can
 * be posted to run on another thread.
 */
package com.example.spark_chain.rtasr_llm;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class RtAsrLlmCallbackTask implements Runnable {
    public final int variant;
    public final MethodChannel channel;
    public final HashMap params;

    public RtAsrLlmCallbackTask(MethodChannel channel, HashMap params, int variant) {
        this.variant = variant;
        this.channel = channel;
        this.params = params;
    }

    @Override
    public final void run() {
        // Variant 0 sends onRtAsrResult, and every other value, not only 1, sends onRtAsrError.
        switch(this.variant) {
            case 0:
                this.channel.invokeMethod("onRtAsrResult", this.params);
                return;
            default:
                this.channel.invokeMethod("onRtAsrError", this.params);
        }
    }
}
