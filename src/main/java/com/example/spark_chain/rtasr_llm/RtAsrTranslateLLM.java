/*
 * Bridges real-time speech recognition with optional machine translation and reports both to
 * Flutter over a MethodChannel. Audio passes from write, optionally through the denoise processor,
 * into the RTASR session; each recognition result is parsed for its detected language and
 * last-segment flag, then either sent straight to Flutter or queued as a TranslateTask. A
 * dedicated HandlerThread drains that queue one task at a time through the asynchronous ITS
 * engine, whose callbacks report the combined result and signal the next task. The closing
 * status-3 event is held back while translations are queued or running, so it reaches Flutter
 * after the last translated segment. Call initRtAsr before start, then write, then commit or stop,
 * and uninit last; every channel call is posted to the main looper.
 */
package com.example.spark_chain.rtasr_llm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.example.spark_chain.SparkChainPlugin;
import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.its.ITS;
import com.iflytek.sparkchain.core.its.ITSCallbacks;
import com.iflytek.sparkchain.core.its.TransType;
import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class RtAsrTranslateLLM {

    private static final String TAG = "RtAsrTranslateLLM";
    private static final int MSG_TRANSLATE = 1;

    /**
     * Main-thread handler; every invokeMethod on flutterChannel goes through it, because Flutter
     * method channels must be called on the platform thread while SDK callbacks and the denoise
     * callback may arrive elsewhere.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    private RTASR mRTASR;
    private ITS mITS;
    private String fromLang;
    private String toLang;
    private MethodChannel flutterChannel;

    // 翻译工作线程
    private HandlerThread translateHandlerThread;
    /**
     * Bound to translateHandlerThread's looper; uninit sets it to null, and the ITS callbacks copy
     * it into a local first so a concurrent uninit cannot make them send to a null handler.
     */
    private Handler translateHandler;

    // 翻译队列
    private final Queue<TranslateTask> translateQueue = new LinkedList<>();
    /**
     * True from the moment a task is polled until its ITS callback (or a failed arun) clears it;
     * guarded by this object's monitor together with translateQueue, so at most one translation is
     * in flight.
     */
    private boolean isTranslating = false;

    // 降噪处理器
    private AudioDenoiseProcessor audioDenoiseProcessor;
    private boolean denoiseEnabled = false;
    private boolean isStarted = false;
    /**
     * Set by commit so the next status-2 result arriving after the stop is promoted to the closing
     * status 3; volatile because it is written by the caller of commit and read in the result
     * callback.
     */
    private volatile boolean pendingCommit = false;
    /**
     * When true, a closing event is waiting for the translation queue to drain; the raw result and
     * sid below are what it will carry.
     */
    private volatile boolean pendingFinalizeEvent = false;
    private String pendingFinalizeRawResult = "";
    private String pendingFinalizeSid = "";

    // 翻译任务数据
    public static class TranslateTask {
        /**
         * text and data both hold the recognized sentence: text is what is sent to ITS, data is
         * echoed back to Flutter unchanged.
         */
        String text;
        String rawResult;
        String data;
        int status;
        String sid;
        /**
         * Kept only for the ITS error path, which reports the recognizer's translation status
         * because no translation result exists.
         */
        int transStatus;

        private TranslateTask() {}
    }

    /**
     * The user data passed to mRTASR.start is the MethodChannel, so usrData carries it here, but
     * all replies go through flutterChannel.
     */
    private final RTASRCallbacks mRtAsrCallbacks = new RTASRCallbacks() {
        @Override
        public void onResult(RTASR.RtAsrResult result, Object usrData) {
            MethodChannel channel = (MethodChannel) usrData;
            String data = result.getData();
            String rawResult = result.getRawResult();
            int status = result.getStatus();
            String sid = result.getSid();
            String src = result.getTransResult().getSrc();
            String dst = result.getTransResult().getDst();
            int transStatus = result.getTransResult().getStatus();
            String language = "cn";
            boolean isLast = false;
            // If rawResult cannot be parsed, language stays "cn" and isLast stays false, so the
            // result is treated as source-language, non-final text.
            Pair<String, Boolean> parsed = parseLanguageAndIsLast(rawResult);
            if (parsed != null) {
                language = parsed.first;
                isLast = Boolean.TRUE.equals(parsed.second);
            }
            // Promotes a result to the closing status 3 either when the server flags it last or
            // when a commit is pending and a status-2 result arrives; pendingCommit is cleared so
            // only one result is promoted. Example: after commit, status 2 becomes 3, and a later
            // status 2 stays 2.
            if (isLast || (pendingCommit && status == 2)) {
                pendingCommit = false;
                status = 3;
            }
            if(language != null && !language.isEmpty()){
                boolean isFromLang;
                if (fromLang != null && TextUtils.equals(language,fromLang)) {
                    isFromLang = true;

                } else{
                    isFromLang = false;
                }
                // With fromLang "cn" or "en" every result passes regardless of detected language;
                // for any other source only results whose detected language equals fromLang pass.
                // Example: fromLang "ja", detected "cn" goes to the else branch and is dropped.
                if (TextUtils.equals("cn",fromLang) || TextUtils.equals("en",fromLang) || isFromLang) {
                    Handler handler = translateHandler;
                    // 需要翻译
                    if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(toLang) &&
                            handler != null && mITS != null && (status==2 || status==3)) {

                        // 构建翻译任务
                        TranslateTask task = new TranslateTask();
                        // Only results with status 2 or 3, non-empty text, a target language, a
                        // live worker and an ITS engine are queued; other results still reach
                        // Flutter through the untranslated message below.
                        task.text = data;
                        task.rawResult = rawResult;
                        task.data = data;
                        task.status = status;
                        task.sid = sid;
                        task.transStatus = transStatus;

                        // Shares the lock with the worker thread, which polls the queue and sets
                        // isTranslating under the same monitor.
                        synchronized (RtAsrTranslateLLM.this) {
                            translateQueue.add(task);
                        }

                        // 通知工作线程处理翻译
                        handler.sendEmptyMessage(MSG_TRANSLATE);

                    }
                } else {
                    // 识别语种与源语种不符，不回传识别结果
                    if (status == 3) {
                        // The text is dropped, but the final result still has to close the
                        // stream. Without this the client would never get status 3 for this
                        // session.
                        emitOrDeferFinalizeResult(rawResult, sid);
                    }
                    // Returning here skips the untranslated message below, so recognized text in a
                    // non-source language never reaches Flutter.
                    return;
                }
            }
            if (!TextUtils.isEmpty(data)) {
                HashMap<String, Object> msg = new HashMap<>();
                msg.put("data", data);
                msg.put("rawResult", rawResult);
                // With a target language set, this untranslated copy always goes out as status 1;
                // the real status (2 or 3) travels with the queued task and arrives with the
                // translation. Without a target language the recognizer's status is passed
                // through.
                msg.put("status", TextUtils.isEmpty(toLang) ? status : 1);
                msg.put("src", src);
                msg.put("dst", dst);
                msg.put("sid", sid);
                msg.put("transStatus",0);
                msg.put("type", "result");
                // A status-3 result with text is reported here, not through
                // emitOrDeferFinalizeResult; its closing status arrives with the translation
                // message, or in this message when no target language is set.
                mHandler.post(() -> sendResultToChannel(msg));
            } else if (status == 3) {
                // An empty-text closing result still has to signal the end, but must wait for any
                // queued translations so it arrives after them.
                emitOrDeferFinalizeResult(rawResult, sid);
            }
        }

        @Override
        public void onError(RTASR.RtAsrError error, Object usrContext) {
            MethodChannel channel = (MethodChannel) usrContext;
            int errorCode = error.getCode();
            String errMsg = error.getErrMsg();
            String sid = error.getSid();

            // Recognizer errors carry type "error" and go to onRtAsrError, unlike translation
            // failures, which are sent as results.
            HashMap<String, Object> errorMsg = new HashMap<>();
            errorMsg.put("code", errorCode);
            errorMsg.put("msg", errMsg);
            errorMsg.put("sid", sid);
            errorMsg.put("type", "error");

            mHandler.post(() -> sendErrorToChannel(errorMsg));
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        private void sendResultToChannel(HashMap<String, Object> message) {
            flutterChannel.invokeMethod("onRtAsrResult", message);
        }

        private void sendErrorToChannel(HashMap<String, Object> errorMsg) {
            flutterChannel.invokeMethod("onRtAsrError", errorMsg);
        }
    };

    /**
     * Callbacks for the translation engine; the usrTag is the TranslateTask passed to arun, which
     * supplies the recognition fields that ITS does not return.
     */
    private final ITSCallbacks mITSCallbacks = new ITSCallbacks() {
        @Override
        public void onResult(ITS.ITSResult result, Object usrTag) {
            TranslateTask task = (TranslateTask) usrTag;

            String src = result.getTransResult().getSrc();
            String dst = result.getTransResult().getDst();
            int status = result.getStatus();
            String sid = result.getSid();

            HashMap<String, Object> msg = new HashMap<>();
            msg.put("data", task.data);
            msg.put("rawResult", task.rawResult);
            msg.put("status", task.status);
            // Falls back to the text that was sent when the engine returns no source string.
            msg.put("src", src == null ? task.text : src);
            msg.put("dst", dst);
            msg.put("sid", task.sid);
            // Maps the engine's status 3 to transStatus 2 and passes any other value through
            // unchanged. Example: ITS status 3 is reported as transStatus 2, ITS status 1 as 1.
            msg.put("transStatus", status == 3 ? 2 : status);
            msg.put("type", "result");

            mHandler.post(() -> sendResultToChannel(msg));

            // Cleared before signalling the worker; otherwise the next MSG_TRANSLATE would see a
            // translation in progress and return without polling.
            synchronized (RtAsrTranslateLLM.this) {
                isTranslating = false;
            }

            // 继续处理下一个翻译任务
            Handler handler = translateHandler;
            if (handler != null) {
                handler.sendEmptyMessage(MSG_TRANSLATE);
            }
            // Runs after isTranslating is cleared so a deferred closing event can go out once this
            // was the last queued task.
            tryEmitDeferredFinalizeResult();
        }

        @Override
        public void onError(ITS.ITSError error, Object usrTag) {
            // A failed translation is reported as a normal "result" message with an empty dst, so
            // the client still receives the recognized text.
            TranslateTask task = (TranslateTask) usrTag;
            int code = error.getCode();
            String errMsg = error.getErrMsg();
            String sid = error.getSid();

            HashMap<String, Object> errorMsg = new HashMap<>();
            errorMsg.put("data", task.data);
            errorMsg.put("rawResult", task.rawResult);
            errorMsg.put("status", task.status);
            errorMsg.put("src", task.text);
            errorMsg.put("dst", "");
            errorMsg.put("sid", task.sid);
            errorMsg.put("transStatus", task.transStatus);
            errorMsg.put("type", "result");

            mHandler.post(() -> sendErrorResultToChannel(errorMsg));

            synchronized (RtAsrTranslateLLM.this) {
                isTranslating = false;
            }

            // 继续处理下一个翻译任务
            Handler handler = translateHandler;
            if (handler != null) {
                handler.sendEmptyMessage(MSG_TRANSLATE);
            }
            tryEmitDeferredFinalizeResult();
        }

        private void sendResultToChannel(HashMap<String, Object> msg) {
            flutterChannel.invokeMethod("onRtAsrResult", msg);
        }

        private void sendErrorResultToChannel(HashMap<String, Object> errorMsg) {
            flutterChannel.invokeMethod("onRtAsrResult", errorMsg);
        }
    };

    /**
     * Must run before start, since start uses mRTASR and needs the translate worker for queued
     * tasks; the worker and denoise processor are only created when absent, so repeated calls do
     * not duplicate them.
     */
    public void initRtAsr() {
        mRTASR = new RTASR("YOUR_RTASR_API_KEY", RegionType.CN_LLM_TYPE);
        mRTASR.registerCallbacks(mRtAsrCallbacks);
        initTranslate();
        if (audioDenoiseProcessor == null) {
            audioDenoiseProcessor = AudioDenoiseProcessor.getInstance();
            audioDenoiseProcessor.init();
        }

    }

    private void initTranslate() {
        if (translateHandlerThread == null) {
            translateHandlerThread = new HandlerThread("TranslateWorker");
            translateHandlerThread.start();
            // Each MSG_TRANSLATE polls at most one task; further tasks are picked up by the
            // message sent when the current translation finishes or fails to start.
            translateHandler = new Handler(translateHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_TRANSLATE) {
                        // Without an engine or target language the message is ignored and queued
                        // tasks stay in the queue until start clears it.
                        if (mITS == null || TextUtils.isEmpty(toLang)) {
                            return;
                        }
                        TranslateTask task;
                        synchronized (RtAsrTranslateLLM.this) {
                            // A message arriving while a translation runs is dropped; the running
                            // task's callback sends a new message, so nothing is lost.
                            if (isTranslating) {
                                return;
                            }

                            task = translateQueue.poll();
                            if (task != null) {
                                isTranslating = true;
                            }

                        }
                        // arun is asynchronous; a non-zero return means the task was not started
                        // and no callback will come, so the flag is cleared here, the task is
                        // dropped and the next one is requested.
                        if (task != null && mITS.arun(task.text, task) != 0) {
                            synchronized (RtAsrTranslateLLM.this) {
                                isTranslating = false;
                            }
                            sendEmptyMessage(MSG_TRANSLATE);
                            tryEmitDeferredFinalizeResult();
                        }
                    }
                }
            };
        }
    }

    /**
     * Resets per-session state first: pending tasks, queued worker messages and any deferred
     * closing event from an earlier session are discarded so they cannot mix with this one.
     */
    public int start(MethodChannel channel, String from, String to, String audioEncode,
                     String lang) {
        synchronized (RtAsrTranslateLLM.this) {
            translateQueue.clear();
            isTranslating = false;
        }
        pendingCommit = false;
        clearFinalizeState();
        if (translateHandler != null) {
            translateHandler.removeCallbacksAndMessages(null);
        }
        this.fromLang = from;
        this.toLang = to;
        // Joined as "from,to", for example "cn,en", and only applied when lang is empty or begins
        // with "autominor".
        String recognized_language = from + "," + to;

        if (TextUtils.isEmpty(lang)) {
            lang = "autominor";
        }
        if (lang.startsWith("autominor")) {
            mRTASR.setParams("recognized_language", recognized_language);
        }
        mRTASR.setParams("lang", lang);

        // "raw" audio is sent as 16 kHz signed 16-bit little-endian PCM; any other value is passed
        // to the SDK as the encoding name.
        if (audioEncode.equals("raw")) {
            mRTASR.setParams("audio_encode", "pcm_s16le");
            mRTASR.setParams("samplerate", "16000");
        } else {
            mRTASR.setParams("audio_encode", audioEncode);
        }
        mRTASR.vadMdn(2);
        flutterChannel = channel;
        
        TransType translateType = TransType.ITRANS;
        // NIUTRANS is used only when both languages are set and neither is "cn"; for example "en"
        // to "ja" uses NIUTRANS, while "cn" to "en" or "en" to "cn" uses ITRANS.
        if (this.fromLang != null && this.toLang != null && !this.fromLang.equals("cn") && !this.toLang.equals("cn")) {
            translateType = TransType.NIUTRANS;
        }
        
        // A new ITS engine is built on every start, so a language change in the next session takes
        // effect.
        mITS = new ITS(translateType);
        mITS.registerCallbacks(mITSCallbacks);
        
        mITS.fromlanguage(from);
        mITS.tolanguage(to);

        // 检查降噪功能是否应该启用
        denoiseEnabled = SparkChainPlugin.getDenoiseInitResult() == 0;

        // isStarted gates write, commit and stop, so a failed start leaves all three as no-ops.
        int ret = mRTASR.start(channel);
        if (ret == 0) {
            isStarted = true;
        } else {
            isStarted = false;
        }
        return ret;
    }

    /**
     * When denoising is active, audio reaches RTASR asynchronously through the callback; otherwise
     * a copy of the buffer is written directly.
     */
    public void write(byte[] audioData) {
        if (!isStarted) {
            return;
        }
        // 如果降噪功能开启，先进行降噪处理
        if (denoiseEnabled && audioDenoiseProcessor != null && audioDenoiseProcessor.isEnabled()) {
            audioDenoiseProcessor.processAudio(audioData, new AudioDenoiseProcessor.OnDenoiseCallback() {
                @Override
                public void onDenoiseComplete(byte[] processedData) {
                    // 降噪完成，发送处理后的数据到RTASR
                    if (isStarted && processedData != null && processedData.length > 0) {
                        // isStarted is re-checked in the callback because commit or stop may have
                        // run between processAudio and the denoised data arriving.
                        int ret = mRTASR.write(processedData);
                        if (ret != 0) {
                            if(flutterChannel == null){
                                return;
                            }
                            HashMap<String, Object> msg = new HashMap<>();
                            msg.put("code", ret);
                            msg.put("msg", "rtasr write error");
                            msg.put("sid", "");
                            msg.put("type", "error");
                            msg.put("userTag", "");

                            mHandler.post(() -> flutterChannel.invokeMethod("onRtAsrError", msg));
                        }
                    }
                }

                @Override
                public void onDenoiseError(byte[] originalData) {
                    // 降噪失败或禁用，直接发送原始数据
                    if (isStarted) {
                        // On denoise failure the unprocessed buffer is written, so audio is not
                        // lost for the session.
                        int ret = mRTASR.write(originalData);
                        if (ret != 0) {
                            if(flutterChannel == null){
                                return;
                            }
                            HashMap<String, Object> msg = new HashMap<>();
                            msg.put("code", ret);
                            msg.put("msg", "rtasr write error");
                            msg.put("sid", "");
                            msg.put("type", "error");
                            msg.put("userTag", "");

                            mHandler.post(() -> flutterChannel.invokeMethod("onRtAsrError", msg));
                        }
                    }
                }
            });
        } else {
            // 降噪功能未开启，直接发送数据
            int ret = mRTASR.write(audioData.clone());
            // Write failures are reported as errors with an empty sid; none are sent after the
            // session has stopped or before a channel exists.
            if (ret != 0) {
                if(flutterChannel == null){
                    return;
                }
                if (!isStarted) {
                    return;
                }
                HashMap<String, Object> msg = new HashMap<>();
                msg.put("code", ret);
                msg.put("msg", "rtasr write error");
                msg.put("sid", "");
                msg.put("type", "error");
                msg.put("userTag", "");

                mHandler.post(() -> flutterChannel.invokeMethod("onRtAsrError", msg));
            }
        }
    }

    /**
     * Ends audio input but keeps the session's closing handling: unlike stop, pending closing
     * state is kept and pendingCommit marks the next status-2 result as final.
     */
    public void commit() {
        if (!isStarted) {
            return;
        }
        // Set before mRTASR.stop so a result delivered during the stop already sees the pending
        // commit.
        pendingCommit = true;
        if (mRTASR != null) {
            mRTASR.stop();
        }
        if (audioDenoiseProcessor != null) {
            audioDenoiseProcessor.reset();
        }
        isStarted = false;
    }

    /**
     * Abandons the session: no result is promoted to status 3 and any deferred closing event is
     * discarded.
     */
    public void stop() {
        if (!isStarted) {
            return;
        }
        pendingCommit = false;
        clearFinalizeState();
        if (mRTASR != null) {
            mRTASR.stop();
        }
        if (audioDenoiseProcessor != null) {
            audioDenoiseProcessor.reset();
        }
        isStarted = false;
    }

    /**
     * The handler is nulled before the thread quits, so ITS callbacks arriving later find no
     * handler and do not re-signal the worker.
     */
    public void uninit() {
        clearFinalizeState();
        if (translateHandler != null) {
            translateHandler.removeCallbacksAndMessages(null);
            translateHandler = null;
        }
        if (translateHandlerThread != null) {
            try {
                // quitSafely lets messages already due be handled; join waits at most 1000 ms for
                // the worker to finish.
                translateHandlerThread.quitSafely();
                translateHandlerThread.join(1000);
                translateHandlerThread = null;
            } catch (InterruptedException e) {
                // 中断异常，忽略
            }
        }
        if (audioDenoiseProcessor != null) {
            audioDenoiseProcessor.release();
            audioDenoiseProcessor = null;
        }
    }

    /**
     * Resets the deferred closing event so it cannot be emitted into a later session.
     */
    private void clearFinalizeState() {
        pendingFinalizeEvent = false;
        pendingFinalizeRawResult = "";
        pendingFinalizeSid = "";
    }

    /**
     * Builds the closing message with status 3, transStatus 2 and empty text fields; null
     * rawResult or sid become empty strings.
     */
    private void emitFinalizeResult(String rawResult, String sid) {

        if(flutterChannel == null){
            return;
        }
        HashMap<String, Object> msg = new HashMap<>();
        msg.put("data", "");
        msg.put("rawResult", rawResult != null ? rawResult : "");
        msg.put("status", 3);
        msg.put("src", "");
        msg.put("dst", "");
        msg.put("sid", sid != null ? sid : "");
        msg.put("transStatus", 2);
        msg.put("type", "result");

        mHandler.post(() -> flutterChannel.invokeMethod("onRtAsrResult", msg));
    }

    /**
     * Emits immediately only when no translation is running or queued; otherwise stores the event
     * for tryEmitDeferredFinalizeResult. Only one event is stored, so a second deferral overwrites
     * the first.
     */
    private void emitOrDeferFinalizeResult(String rawResult, String sid) {
        boolean canEmitNow;
        synchronized (this) {
            canEmitNow = !isTranslating && translateQueue.isEmpty();
            if (!canEmitNow) {
                pendingFinalizeEvent = true;
                pendingFinalizeRawResult = rawResult != null ? rawResult : "";
                pendingFinalizeSid = sid != null ? sid : "";
                return;
            }
        }
        emitFinalizeResult(rawResult, sid);
    }

    /**
     * Called after each translation finishes or fails to start; it emits only once the queue is
     * empty and nothing is in flight.
     */
    private void tryEmitDeferredFinalizeResult() {
        String rawResult;
        String sid;
        synchronized (this) {
            if (!pendingFinalizeEvent || isTranslating || !translateQueue.isEmpty()) {
                return;
            }
            // The stored fields are taken and cleared inside the lock so the event cannot be
            // emitted twice by two threads.
            pendingFinalizeEvent = false;
            rawResult = pendingFinalizeRawResult;
            sid = pendingFinalizeSid;
            pendingFinalizeRawResult = "";
            pendingFinalizeSid = "";
        }
        emitFinalizeResult(rawResult, sid);
    }

    /**
     * Reads the detected language from data.cn.st.rt[0].ws[0].cw[0].lg and the last-segment flag
     * from data.ls; returns null for empty, malformed or data-less JSON.
     */
    private Pair<String, Boolean> parseLanguageAndIsLast(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return null;
        }
        try {
            JSONObject rawJson = new JSONObject(rawResult);
            JSONObject data = rawJson.optJSONObject("data");
            if (data == null) {
                return null;
            }

            boolean isLast = data.optBoolean("ls", false);
            String language = null;

            // Any missing level in this chain leaves language null, which then defaults to "cn"
            // below.
            JSONObject cn = data.optJSONObject("cn");
            if (cn != null) {
                JSONObject st = cn.optJSONObject("st");
                if (st != null) {
                    JSONArray rt = st.optJSONArray("rt");
                    if (rt != null && rt.length() > 0) {
                        JSONArray ws = rt.getJSONObject(0).optJSONArray("ws");
                        if (ws != null && ws.length() > 0) {
                            JSONArray cw = ws.getJSONObject(0).optJSONArray("cw");
                            if (cw != null && cw.length() > 0) {
                                String lg = cw.getJSONObject(0).optString("lg", "");
                                if (!lg.isEmpty()) {
                                    language = lg;
                                }
                            }
                        }
                    }
                }
            }

            if (language == null || language.isEmpty()) {
                language = "cn";
            }
            // Example: {"data":{"ls":true}} yields ("cn", true), since no language path exists.
            return new Pair<>(language, isLast);
        } catch (Exception e) {
            return null;
        }
    }
}
