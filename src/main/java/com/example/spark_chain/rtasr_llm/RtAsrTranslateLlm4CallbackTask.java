/*
 * Runnable that passes a stored params map and RtAsrTranslateLLM$4 instance to one of that class's
 * static denoise dispatch methods when run.
 */
package com.example.spark_chain.rtasr_llm;

import java.util.HashMap;

public final class RtAsrTranslateLlm4CallbackTask implements Runnable {
   public final int variant;
   public final RtAsrTranslateLLM$4 llm;
   public final HashMap params;

   public RtAsrTranslateLlm4CallbackTask(RtAsrTranslateLLM$4 llm, HashMap params, int variant) {
      this.variant = variant;
      this.llm = llm;
      this.params = params;
   }

   @Override
   public final void run() {
      // Variant 0 reports denoise completion, and any other value, not only 1, reports a denoise
      // error.
      switch (this.variant) {
         case 0:
            RtAsrTranslateLLM$4.dispatchDenoiseComplete(this.llm, this.params);
            return;
         default:
            RtAsrTranslateLLM$4.dispatchDenoiseError(this.llm, this.params);
      }
   }
}
