package com.example.spark_chain.rtasr_llm;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class RtAsrLlmCallbackTask implements Runnable {
    public final int variant;
    public final MethodChannel llm;
    public final HashMap params;

    public RtAsrLlmCallbackTask(MethodChannel llm, HashMap params, int variant) {
        this.variant = variant;
        this.llm = llm;
        this.params = params;
    }

    @Override
    public final void run() {
        // Variant 0 sends params as a result. Every other value, not only 1, is sent as an error.
        switch(this.variant) {
            case 0:
                this.llm.invokeMethod("onRtAsrResult", this.params);
                return;
            default:
                this.llm.invokeMethod("onRtAsrError", this.params);
        }
    }
}
