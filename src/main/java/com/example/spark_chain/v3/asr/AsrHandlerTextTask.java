/*
 * Runnable that performs one AsrHandler lifecycle step or not-ready report by calling the static
 * method picked by variant with the stored handler and text.
 */
package com.example.spark_chain.v3.asr;

public final class AsrHandlerTextTask implements Runnable {
   public final int variant;
   public final AsrHandler handler;
   public final String text;

   public AsrHandlerTextTask(AsrHandler handler, String text, int variant) {
      this.variant = variant;
      this.handler = handler;
      this.text = text;
   }

   @Override
   public final void run() {
      // Variants 0 to 5 map to initialize, the not-initialized report, stop, dispose, commit and
      // the write-not-running report, and every other value reports commit-not-running.
      switch(this.variant) {
         case 0:
            AsrHandler.initializeInstance(this.handler, this.text);
            return;
         case 1:
            AsrHandler.reportNotInitialized(this.handler, this.text);
            return;
         case 2:
            AsrHandler.stopInstance(this.handler, this.text);
            return;
         case 3:
            AsrHandler.disposeInstance(this.handler, this.text);
            return;
         case 4:
            AsrHandler.commitInstance(this.handler, this.text);
            return;
         case 5:
            AsrHandler.reportWriteNotRunning(this.handler, this.text);
            return;
         default:
            AsrHandler.reportCommitNotRunning(this.handler, this.text);
      }
   }
}
