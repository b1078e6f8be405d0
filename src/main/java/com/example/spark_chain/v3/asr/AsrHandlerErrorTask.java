/*
 * Runnable that reports one failed AsrHandler operation by passing the stored handler, text and
 * exception to the static report method chosen by variant.
 */
package com.example.spark_chain.v3.asr;

public final class AsrHandlerErrorTask implements Runnable {
   public final int variant;
   public final AsrHandler handler;
   public final String text;
   public final Exception error;

   public AsrHandlerErrorTask(AsrHandler handler, String text, Exception error, int variant) {
      this.variant = variant;
      this.handler = handler;
      this.text = text;
      this.error = error;
   }

   @Override
   public final void run() {
      // Variants 0 to 4 select dispose, stop, start, initialize and write failures, and every
      // other value, not just 5, reports a commit failure.
      switch(this.variant) {
         case 0:
            AsrHandler.reportDisposeFailure(this.handler, this.text, this.error);
            return;
         case 1:
            AsrHandler.reportStopFailure(this.handler, this.text, this.error);
            return;
         case 2:
            AsrHandler.reportStartFailure(this.handler, this.text, this.error);
            return;
         case 3:
            AsrHandler.reportInitializeFailure(this.handler, this.text, this.error);
            return;
         case 4:
            AsrHandler.reportWriteFailure(this.handler, this.text, this.error);
            return;
         default:
            AsrHandler.reportCommitFailure(this.handler, this.text, this.error);
      }
   }
}
