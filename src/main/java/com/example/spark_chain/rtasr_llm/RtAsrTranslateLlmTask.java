/*
 * Runnable that passes a stored params map and RtAsrTranslateLLM instance to either its
 * write-error or its finalize-result dispatch method when run.
 */
package com.example.spark_chain.rtasr_llm;

import java.util.HashMap;

public final class RtAsrTranslateLlmTask implements Runnable {
   public final int variant;
   public final RtAsrTranslateLLM llm;
   public final HashMap params;

   public RtAsrTranslateLlmTask(RtAsrTranslateLLM llm, HashMap params, int variant) {
      this.variant = variant;
      this.llm = llm;
      this.params = params;
   }

   @Override
   public final void run() {
      // 0 selects the write-error dispatch, and every other value selects the finalize result.
      switch (this.variant) {
         case 0:
            RtAsrTranslateLLM.dispatchWriteError(this.llm, this.params);
            return;
         default:
            RtAsrTranslateLLM.dispatchFinalizeResult(this.llm, this.params);
      }
   }
}
