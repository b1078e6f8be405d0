/*
 * Runnable that hands a stored params map and RtAsrTranslateLLM$3 instance to one of that class's
 * static dispatch methods when run.
 */
package com.example.spark_chain.rtasr_llm;

import java.util.HashMap;

public final class RtAsrTranslateLlm3CallbackTask implements Runnable {
   public final int variant;
   public final RtAsrTranslateLLM$3 llm;
   public final HashMap params;

   public RtAsrTranslateLlm3CallbackTask(RtAsrTranslateLLM$3 llm, HashMap params, int variant) {
      this.variant = variant;
      this.llm = llm;
      this.params = params;
   }

   @Override
   public final void run() {
      // Here 0 selects the error path and any other value selects the result path, the reverse of
      // RtAsrLlmCallbackTask.
      switch (this.variant) {
         case 0:
            RtAsrTranslateLLM$3.dispatchError(this.llm, this.params);
            return;
         default:
            RtAsrTranslateLLM$3.dispatchResult(this.llm, this.params);
      }
   }
}
