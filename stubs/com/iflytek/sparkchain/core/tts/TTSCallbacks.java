/* Stand-in for the SparkChain SDK's synthesis listener (vendor AAR, not served). */
package com.iflytek.sparkchain.core.tts;

public interface TTSCallbacks {
    void onResult(TTS.TTSResult result, Object usrTag);

    void onError(TTS.TTSError error, Object usrTag);
}
