/*
 * Runnable that passes a stored AsrHandler, AsrResult and text to one of two static report methods
 * in the ASR callback class when run.
 */
package com.example.spark_chain.v3.asr;

import com.example.spark_chain.v3.core.AsrResult;

public final class AsrHandlerResultTask implements Runnable {
   public final int variant;
   public final AsrHandler handler;
   public final AsrResult result;
   public final String text;

   public AsrHandlerResultTask(AsrHandler handler, AsrResult result, String text, int variant) {
      this.variant = variant;
      this.handler = handler;
      this.result = result;
      this.text = text;
   }

   @Override
   public final void run() {
      // 0 reports the result normally, and any other value takes the error-report path with the
      // same arguments.
      switch(this.variant) {
         case 0:
            AsrHandler$createAsrCallbacks$1.reportResult(this.handler, this.result, this.text);
            return;
         default:
            AsrHandler$createAsrCallbacks$1.reportErrorResult(this.handler, this.result, this.text);
      }
   }
}
