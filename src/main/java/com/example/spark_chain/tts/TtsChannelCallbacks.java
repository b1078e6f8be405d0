/*
 * Receives speech-synthesis results and errors from the engine callbacks and packs each into a
 * HashMap with a type of result or error plus the request tag. It then posts a TtsResultTask to
 * the TTS object's handler. That task later calls postResultToChannel or postErrorToChannel, which
 * invoke onTTSResult or onTTSError on the MethodChannel carried in usrTag. usrTag must be a Pair
 * whose first is that channel and whose second is the tag.
 */
package com.example.spark_chain.tts;

import android.util.Pair;

import com.iflytek.sparkchain.core.tts.TTSCallbacks;
import com.pelvolin.voice.Engine;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Results and errors are posted through the main-looper handler, because MethodChannel calls
 * belong on the main thread.
 */
class TtsChannelCallbacks implements TTSCallbacks {
    final TTS tts;

    public TtsChannelCallbacks(TTS tts) {
        this.tts = tts;
    }

    @Override
    public void onResult(com.iflytek.sparkchain.core.tts.TTS.TTSResult ttsResult, Object usrTag) {
        try {
            byte[] data = ttsResult.getData();
            int len = ttsResult.getLen();
            int status = ttsResult.getStatus();
            String ced = ttsResult.getCed();
            String sid = ttsResult.getSid();
            // The unchecked cast only checks for Pair here. A first that is not a MethodChannel
            // fails later in postResultToChannel, when the handler runs the queued task outside
            // this try.
            Pair<MethodChannel, String> callbackData = (Pair<MethodChannel, String>) usrTag;

            HashMap<String, Object> map = new HashMap();
            if (data.length == 0) {
                TTS.readTag(this.tts);
                data = new byte[0];
            }

            TTS.readTag(this.tts);
            // Only opus-wb audio is transformed. With decode 0 the frame headers are stripped, and
            // any other value decodes through Engine. All other formats pass through unchanged.
            if (tts.mAue.equals("opus-wb")) {
                if (TTS.getDecode(this.tts) == 0) {
                    TTS.readTag(this.tts);
                    // The processed output can be shorter than the input, or empty when only a
                    // partial frame has arrived.
                    byte[] processedData = TTS.getAudioProcessor(this.tts).processAudioData(data);
                    map.put("audio", processedData);
                } else {
                    TTS.readTag(this.tts);
                    byte[] decodedData = Engine.decode(data);
                    map.put("audio", decodedData);
                }
            } else {
                // Here the raw bytes go out as given, even when empty.
                map.put("audio", data);
            }

            // len is the length the engine reported, not the length of the audio put in the map,
            // and the two can differ after processing.
            map.put("len", len);
            map.put("status", status);
            map.put("ced", ced);
            map.put("sid", sid);
            map.put("type", "result");
            // The tag given to start() is echoed back so the receiver can match results to
            // requests.
            map.put("tag", callbackData.second);
            // Variant 0 makes TtsResultTask call onTTSResult.
            tts.mHandler.post(new TtsResultTask(callbackData, map, 0));
        } catch (Exception ex) {
            // A failure such as a usrTag that is not a Pair is only printed, and nothing reaches
            // the channel.
            ex.printStackTrace();
        }

    }

    @Override
    public void onError(com.iflytek.sparkchain.core.tts.TTS.TTSError ttsError, Object usrTag) {
        try {
            int code = ttsError.getCode();
            String msg = ttsError.getErrMsg();
            String sid = ttsError.getSid();
            Pair<MethodChannel, String> callbackData = (Pair<MethodChannel, String>) usrTag;
            HashMap<String, Object> map = new HashMap();
            // The keys are the same as for a result, minus audio, len, status and ced, plus code
            // and msg.
            map.put("code", code);
            map.put("msg", msg);
            map.put("sid", sid);
            map.put("type", "error");
            map.put("tag", callbackData.second);
            // Variant 1 makes TtsResultTask call onTTSError.
            tts.mHandler.post(new TtsResultTask(callbackData, map, 1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs on the main looper through TtsResultTask.
     */
    public static void postResultToChannel(Pair<MethodChannel, String> callbackData, HashMap<String, Object> map) {
        // Called with the map built in onResult; Dart receives it under the method name
        // onTTSResult.
        callbackData.first.invokeMethod("onTTSResult", map);
    }

    public static void postErrorToChannel(Pair<MethodChannel, String> callbackData, HashMap<String, Object> map) {
        // Counterpart of postResultToChannel for the error map, sent as onTTSError.
        callbackData.first.invokeMethod("onTTSError", map);
    }
}
