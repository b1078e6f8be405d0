/*
 * Drives an SDK RTASR session of the CN_LLM_TYPE region type for a Flutter plugin, configured
 * through string parameters. initRtAsr must run before start. start sets the language list and
 * audio encoding and marks the session started only when the SDK returns 0. write, stop and commit
 * do nothing unless that flag is set. Each result is given a language code read from its raw JSON.
 * Results, SDK errors and failed writes are posted as HashMaps to the main looper and sent over
 * the channel saved by start.
 */
package com.example.spark_chain.rtasr_llm;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实时语音转写大模型版本
 */
public class RtAsrLLM {

    private static final String TAG = "RtAsrLLM";
    private RTASR mRTASR;
    Handler mHandler = new Handler(Looper.getMainLooper());
    private MethodChannel flutterChannel;
    /**
     * Kept from the most recent start call, together with toLang below.
     */
    private String fromLang;
    private String toLang;
    /**
     * Set true only when the SDK start returns 0, and cleared by stop and commit. It gates write,
     * stop and commit.
     */
    private boolean isStarted = false;  // 标记是否已启动识别

    RTASRCallbacks mRtAsrCallbacks = new RTASRCallbacks() {

        @Override
        public void onResult(RTASR.RtAsrResult result, Object usrTag) {

            // 识别结果及翻译结果，附带识别出的语种，转发给Flutter端
            String data = result.getData();
            String rawResult = result.getRawResult();
            int status = result.getStatus();
            String sid = result.getSid();

            String src = result.getTransResult().getSrc();
            String dst = result.getTransResult().getDst();
            int status2 = result.getTransResult().getStatus();
            // A null pair (empty text, invalid JSON or no "data" object) makes the language
            // default to "cn" and isLast false.
            Pair<String, Boolean> pair = parseLanguageAndIsLast(rawResult);
            // For example, {"data":{"ls":true,"cn":{"st":{"rt":[{"ws":[{"cw":[{"lg":"en"}]}]}]}}}}
            // yields the pair ("en", true), so detectedLang is "en".
            String lang = pair != null ? pair.first : "cn";
            boolean isLast = pair != null && Boolean.TRUE.equals(pair.second);
            MethodChannel channel = (MethodChannel) usrTag;
            HashMap<String, Object> returnData = new HashMap<>();
            returnData.put("data", data);
            returnData.put("rawResult", rawResult);
            returnData.put("status", status);
            returnData.put("src", src);
            returnData.put("dst", dst);
            returnData.put("sid", sid);
            returnData.put("transStatus", status2);
            returnData.put("type", "result");
            returnData.put("detectedLang", lang);  // 添加语种信息

            // The main looper keeps invokeMethod on the platform thread, and the channel field set
            // by start is used rather than the user tag.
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
     * 从rawResult中解析语种(lg)和当前句子是否结束(ls)
     * 未找到语种时默认为cn，解析失败时返回null
     */
    private Pair<String,Boolean> parseLanguageAndIsLast(String rawResult) {
        // Returns null before any parsing when the text is null or empty.
        if (TextUtils.isEmpty(rawResult)) {
            return null;
        }
        
        // Follows data.cn.st.rt[0].ws[0].cw[0].lg and looks only at the first element at each
        // level; later words never affect the language.
        try {
            JSONObject jsonObject = new JSONObject(rawResult);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject == null) {
                return null;
            }
            // 获取ls字段，表示当前句子是否结束
            boolean isLast = dataObject.optBoolean("ls", false);
            
            // 获取cn节点
            JSONObject cnObject = dataObject.optJSONObject("cn");
            if (cnObject != null) {
                // 获取st节点
                JSONObject stObject = cnObject.optJSONObject("st");
                if (stObject != null) {
                    // 获取rt数组
                    JSONArray rtArray = stObject.optJSONArray("rt");
                    // getJSONObject(0) throws when the first element is not an object. The catch
                    // below turns that into a null result.
                    if (rtArray != null && rtArray.length() > 0) {
                        // 获取第一个元素
                        JSONObject rtObject = rtArray.getJSONObject(0);
                        // 获取ws数组
                        JSONArray wsArray = rtObject.optJSONArray("ws");
                        if (wsArray != null && wsArray.length() > 0) {
                            // 获取第一个元素
                            JSONObject wsObject = wsArray.getJSONObject(0);
                            // 获取cw数组
                            JSONArray cwArray = wsObject.optJSONArray("cw");
                            if (cwArray != null && cwArray.length() > 0) {
                                // 获取第一个元素
                                JSONObject cwObject = cwArray.getJSONObject(0);
                                // 获取lg字段，表示语种
                                String language = cwObject.optString("lg", "");
                                if (!language.isEmpty()) {
                                    return new Pair<>(language,isLast);
                                }
                            }
                        }
                    }
                }
            }
            // Reached when any level is missing or lg is empty. The ls flag read above is still
            // returned, paired with "cn".
            return new Pair<>("cn",isLast);  // 未找到语种信息时使用默认语种
        } catch (Exception e) {
            // Any parsing exception yields null, which onResult treats as language "cn", not last.
            return null;
        }
    }

    /**
     * Walks the same path as parseLanguageAndIsLast but returns only the language. It gives null,
     * not "cn", whenever no non-empty lg is found or parsing fails.
     */
    private String parseLanguageFromRawResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return null;
        }
        
        try {
            JSONObject jsonObject = new JSONObject(rawResult);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject == null) {
                return null;
            }
            
            // 获取cn节点
            JSONObject cnObject = dataObject.optJSONObject("cn");
            if (cnObject != null) {
                // 获取st节点
                JSONObject stObject = cnObject.optJSONObject("st");
                if (stObject != null) {
                    // 获取rt数组
                    JSONArray rtArray = stObject.optJSONArray("rt");
                    if (rtArray != null && rtArray.length() > 0) {
                        // 获取第一个元素
                        JSONObject rtObject = rtArray.getJSONObject(0);
                        // 获取ws数组
                        JSONArray wsArray = rtObject.optJSONArray("ws");
                        if (wsArray != null && wsArray.length() > 0) {
                            // 获取第一个元素
                            JSONObject wsObject = wsArray.getJSONObject(0);
                            // 获取cw数组
                            JSONArray cwArray = wsObject.optJSONArray("cw");
                            if (cwArray != null && cwArray.length() > 0) {
                                // 获取第一个元素
                                JSONObject cwObject = cwArray.getJSONObject(0);
                                // 获取lg字段，表示语种
                                String language = cwObject.optString("lg", "");
                                if (!language.isEmpty()) {
                                    return language;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        
        return null;  // 未找到语种信息时返回null
    }

    /**
     * Behaves the same as stop: the SDK stop is called only for a started session, and then the
     * flag is cleared.
     */
    public void commit() {
        // 如果未启动，直接返回
        if (!isStarted) {
            return;
        }
        
        if (mRTASR != null) {
            mRTASR.stop();
        }
        isStarted = false;
    }

    public void initRtAsr() {
        // RegionType.CN_LLM_TYPE selects the large-model variant of the engine; the callbacks are
        // registered once here and serve every later session.
        mRTASR = new RTASR("YOUR_APP_ID",RegionType.CN_LLM_TYPE);
        mRTASR.registerCallbacks(mRtAsrCallbacks);
    }

    /**
     * Does not stop an earlier session first, and isStarted is overwritten by this call's result.
     * The two languages are joined with a comma: "cn" and "en" give "cn,en", and a null side
     * appears as the text "null".
     */
    public int start(MethodChannel flutterChannel, String fromLang, String toLang, String codec, String lang) {
        this.fromLang = fromLang;
        this.toLang = toLang;
        String languages = fromLang + "," + toLang;
        // A null or empty lang falls back to a fixed value. The result is sent as the "lang"
        // parameter.
        if (TextUtils.isEmpty(lang)) {
            lang = "autominor";
        }
        
        mRTASR.setParams("lang",lang);
        mRTASR.setParams("recognized_language", languages);
        // codec must be non-null because equals is called on it. "raw" maps to 16-bit
        // little-endian PCM at 16000 Hz, and any other value is passed to the SDK as given.
        if (codec.equals("raw")) {
            mRTASR.setParams("audio_encode","pcm_s16le");
            mRTASR.setParams("samplerate","16000");
        } else {
            mRTASR.setParams("audio_encode", codec);
        }
        mRTASR.vadMdn(2);
        this.flutterChannel = flutterChannel;
        int res =  mRTASR.start(flutterChannel);
        // Only a 0 return marks the session started, so a failed start leaves write, stop and
        // commit as no-ops.
        if (res == 0) {
            isStarted = true;
        } else {
            isStarted = false;
        }
        return res;
    }

    /**
     * The guard means the SDK stop is called only when a start succeeded and has not yet been
     * stopped or committed.
     */
    public void stop() {
        if (!isStarted) {
            return;
        }
        if (mRTASR != null) {

            mRTASR.stop();
        }
        isStarted = false;
    }

    /**
     * Audio written before a successful start, or after stop or commit, is dropped without any
     * error event.
     */
    public void write(byte[] data) {
        if (!isStarted) {
            return;
        }
        int res = mRTASR.write(data.clone());
        if (res != 0) {
            // A write error is reported only while a channel exists and the session is still
            // marked started; it carries an empty sid and user tag.
            if (flutterChannel != null && isStarted) {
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
