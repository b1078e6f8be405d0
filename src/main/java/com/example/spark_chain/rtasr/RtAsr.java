/*
 * Wraps an SDK RTASR real-time transcription engine for a Flutter plugin. initRtAsr must run first
 * to build the engine and register the callbacks. start then applies the language settings and
 * opens a session, write feeds audio, and stop or commit ends it. Results, SDK errors and failed
 * writes are each packed into a HashMap whose "type" key tells them apart. Each map is posted to
 * the main looper and sent over the MethodChannel saved by start.
 */
package com.example.spark_chain.rtasr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class RtAsr {

    private static final String TAG = "AI_LOG";
    private RTASR mRTASR;
    /**
     * Every invokeMethod call is posted through this main-looper handler, because Flutter method
     * channels must be called on the platform thread and the SDK callbacks may arrive on another
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Saved by start and read by the callbacks and by write, so events always go to the channel
     * passed to the most recent start.
     */
    private MethodChannel flutterChannel;

    RTASRCallbacks mRtAsrCallbacks = new RTASRCallbacks() {

        @Override
        public void onResult(RTASR.RtAsrResult result, Object usrTag) {

            // 识别结果及翻译结果，转发给Flutter端
            String data = result.getData();
            String rawResult = result.getRawResult();
            int status = result.getStatus();
            String sid = result.getSid();

            String src = result.getTransResult().getSrc();
            String dst = result.getTransResult().getDst();
            int status2 = result.getTransResult().getStatus();
            MethodChannel channel = (MethodChannel) usrTag;
            HashMap<String, Object> returnData = new HashMap<>();
            returnData.put("data", data);
            returnData.put("rawResult", rawResult);
            returnData.put("status", status);
            returnData.put("src", src);
            returnData.put("dst", dst);
            returnData.put("sid", sid);
            returnData.put("transStatus", status2);
            // The "type" value lets the Dart side route this map to its result handling.
            returnData.put("type", "result");

            mHandler.post(() -> {
                flutterChannel.invokeMethod("onRtAsrResult", returnData);
            });
        }

        @Override
        public void onError(RTASR.RtAsrError e, Object usrTag) {

            // code为错误码，errMsg为错误信息
            int code = e.getCode();
            String errMsg = e.getErrMsg();
            String sid = e.getSid();
            MethodChannel channel = (MethodChannel) usrTag;
            HashMap<String, Object> returnData = new HashMap<>();
            returnData.put("code", code);
            returnData.put("msg", errMsg);
            returnData.put("sid", sid);
            returnData.put("type", "error");

            mHandler.post(() -> {
                flutterChannel.invokeMethod("onRtAsrError", returnData);
            });
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }
    };

    /**
     * Ends the session exactly as stop does, and does nothing if initRtAsr has not run yet.
     */
    public void commit() {
        if (mRTASR != null) {
            mRTASR.stop();
        }
    }

    public void initRtAsr() {
        mRTASR = new RTASR("YOUR_APP_ID");
        mRTASR.registerCallbacks(mRtAsrCallbacks);
    }

    /**
     * mRTASR is used without a null check, so initRtAsr must have run first. stop is called first
     * so that a running session ends before new settings are applied.
     */
    public int start(MethodChannel flutterChannel, String srcLang, String dstLang, String aue) {
        stop();

        // Translation is configured only for a non-empty dstLang. For example, "en" sets type
        // "normal", strategy 2 and target "en", while null or "" leaves the translation settings
        // untouched.
        if (!TextUtils.isEmpty(dstLang)) {
            mRTASR.transType("normal");  // 翻译类型设置为normal
            mRTASR.transStrategy(2);   // 翻译策略
            mRTASR.targetLang(dstLang); // 目标翻译语言
        }
        mRTASR.lang(srcLang); // 源语言

        mRTASR.vadMdn(2);
        this.flutterChannel = flutterChannel;
        // The channel is also passed as the SDK user tag. The SDK's return code goes straight back
        // to the caller.
        int res =  mRTASR.start(flutterChannel);
        return res;
    }

    public void stop() {
        if (mRTASR != null) {
            mRTASR.stop();
        }
    }

    /**
     * The SDK gets its own copy of the array, so the caller may reuse its buffer. A non-zero
     * return is reported as an error event with an empty sid, but only once start has stored a
     * channel.
     */
    public void write(byte[] data) {
        int res = mRTASR.write(data.clone());
        if (res != 0) {
            if (flutterChannel != null) {
                HashMap<String, Object> returnData = new HashMap<>();
                returnData.put("code", res);
                returnData.put("msg", "rtasr write error");
                returnData.put("sid", "");
                returnData.put("type", "error");
                returnData.put("userTag", "");

                mHandler.post(() -> {
                    flutterChannel.invokeMethod("onRtAsrError", returnData);
                });
            }
        }
    }

}
