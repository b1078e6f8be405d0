/*
 * Runnable that passes a stored params map and RtAsrTranslateLLM$1 instance to one of that class's
 * static dispatch methods when run.
 */
package com.example.spark_chain.rtasr_llm;

import java.util.HashMap;

public final class RtAsrTranslateLlmCallbackTask implements Runnable {
   public final int variant;
   public final RtAsrTranslateLLM$1 llm;
   public final HashMap params;

   public RtAsrTranslateLlmCallbackTask(RtAsrTranslateLLM$1 llm, HashMap params, int variant) {
      this.variant = variant;
      this.llm = llm;
      this.params = params;
   }

   @Override
   public final void run() {
      // 0 selects the error dispatch and any other value selects the result dispatch, the same
      // mapping as RtAsrTranslateLlm3CallbackTask.
      switch (this.variant) {
         case 0:
            RtAsrTranslateLLM$1.dispatchError(this.llm, this.params);
            return;
         default:
            RtAsrTranslateLLM$1.dispatchResult(this.llm, this.params);
      }
   }
}
