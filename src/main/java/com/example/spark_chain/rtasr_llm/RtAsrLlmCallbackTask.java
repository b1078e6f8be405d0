package com.example.spark_chain.rtasr_llm;

import java.util.HashMap;

public final class RtAsrLlmCallbackTask implements Runnable {
    public final int variant;
    public final RtAsrLLM$1 llm;
    public final HashMap params;

    public RtAsrLlmCallbackTask(RtAsrLLM$1 llm, HashMap params, int variant) {
        this.variant = variant;
        this.llm = llm;
        this.params = params;
    }

    @Override
    public final void run() {
        // Variant 0 sends params as a result. Every other value, not only 1, is sent as an error.
        switch(this.variant) {
            case 0:
                RtAsrLLM$1.sendResult(this.llm, this.params);
                return;
            default:
                RtAsrLLM$1.sendError(this.llm, this.params);
        }
    }
}
