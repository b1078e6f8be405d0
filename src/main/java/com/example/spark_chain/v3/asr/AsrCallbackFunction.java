/*
 * One Function1 class that stands in for many small callbacks. Each instance stores a text and a
 * variant number, and invoke casts its argument to kotlin.Result and passes it with that text to
 * one static method picked by the variant. Targets span AsrHandler, its callback class,
 * RtAsrHandler, TranslateHandler and TtsHandler, so the number chosen at creation fixes which
 * handler and case gets the result. invoke returns whatever that method returns.
 */
package com.example.spark_chain.v3.asr;

import com.example.spark_chain.v3.rtasr.RtAsrHandler;
import com.example.spark_chain.v3.translate.TranslateHandler;
import com.example.spark_chain.v3.translate.TranslateHandler$createTranslateCallbacks$1;
import com.example.spark_chain.v3.tts.TtsHandler;
import com.example.spark_chain.v3.tts.TtsHandler$createTTSCallbacks$1;

import kotlin.Result;
import kotlin.jvm.functions.Function1;

public final class AsrCallbackFunction implements Function1 {
   public final int variant;
   public final String text;

   public AsrCallbackFunction(String text, int variant) {
      this.variant = variant;
      this.text = text;
   }

   @Override
   public final Object invoke(Object result) {
      // Variants 0 to 10 go to AsrHandler, 11 and 12 go to AsrHandler$createAsrCallbacks$1, and 13
      // goes to RtAsrHandler. 14 to 19 go to TranslateHandler, 20 goes to its callbacks class, and
      // 21 to 27 go to TtsHandler. Every other value, including negatives and anything from 28 up,
      // goes to TtsHandler$createTTSCallbacks$1.logResultCallback.
      switch (this.variant) {
         case 0:
            // The cast requires a kotlin.Result; a non-null argument of any other type throws
            // ClassCastException before the target runs.
            return AsrHandler.commitFailureResult(this.text, (Result) result);
         case 1:
            return AsrHandler.startFlutterErrorResult(this.text, (Result) result);
         case 2:
            return AsrHandler.writeResult(this.text, (Result) result);
         case 3:
            return AsrHandler.commitNotRunningResult(this.text, (Result) result);
         case 4:
            return AsrHandler.startNotInitializedResult(this.text, (Result) result);
         case 5:
            return AsrHandler.startErrorCodeResult(this.text, (Result) result);
         case 6:
            return AsrHandler.disposeResult(this.text, (Result) result);
         case 7:
            return AsrHandler.stopResult(this.text, (Result) result);
         case 8:
            return AsrHandler.initializeResult(this.text, (Result) result);
         case 9:
            return AsrHandler.startFailureResult(this.text, (Result) result);
         case 10:
            return AsrHandler.writeErrorResult(this.text, (Result) result);
         case 11:
            return AsrHandler$createAsrCallbacks$1.resultSentHandler(this.text, (Result) result);
         case 12:
            return AsrHandler$createAsrCallbacks$1.errorSentResult(this.text, (Result) result);
         case 13:
            return RtAsrHandler.logSendResult(this.text, (Result) result);
         case 14:
            return TranslateHandler.ignoreDisposeCallResult(this.text, (Result) result);
         case 15:
            return TranslateHandler.ignoreInitializeResult(this.text, (Result) result);
         case 16:
            return TranslateHandler.ignoreDisposeErrorResult(this.text, (Result) result);
         case 17:
            return TranslateHandler.ignoreTranslateCallResult(this.text, (Result) result);
         case 18:
            return TranslateHandler.ignoreSendErrorResult(this.text, (Result) result);
         case 19:
            return TranslateHandler.ignoreTranslateFailureResult(this.text, (Result) result);
         case 20:
            return TranslateHandler$createTranslateCallbacks$1.ignoreResultCallback(this.text, (Result) result);
         case 21:
            return TtsHandler.logStartErrorResult(this.text, (Result) result);
         case 22:
            return TtsHandler.logStartCodeResult(this.text, (Result) result);
         case 23:
            return TtsHandler.logErrorResult(this.text, (Result) result);
         case 24:
            return TtsHandler.logInitResult(this.text, (Result) result);
         case 25:
            return TtsHandler.logStartNotInitResult(this.text, (Result) result);
         case 26:
            return TtsHandler.logStopResult(this.text, (Result) result);
         case 27:
            return TtsHandler.logDisposeResult(this.text, (Result) result);
         // A mistyped variant lands here without failing, so new cases must be added above
         // default.
         default:
            return TtsHandler$createTTSCallbacks$1.logResultCallback(this.text, (Result) result);
      }
   }
}
