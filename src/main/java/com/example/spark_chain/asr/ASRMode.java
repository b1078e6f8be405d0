/*
 * Runs one speech-recognition session at a time for a Flutter client. startAsr fills in defaults,
 * stops any running session, reuses or rebuilds the ASR engine, then configures and starts it.
 * write feeds audio while the session runs, and commitAsr, stopAsr or release end it. Engine
 * callbacks turn results and errors into maps and post them through a main-thread Handler to the
 * MethodChannel last passed to startAsr. The isAsrRunning flag is shared by both sides: startAsr
 * sets it on a zero return code, stopAsr and the end-of-speech and error callbacks clear it, and
 * write drops audio while it is false.
 */
package com.example.spark_chain.asr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.sparkchain.core.asr.ASR;
import com.iflytek.sparkchain.core.asr.AsrCallbacks;
import com.iflytek.sparkchain.core.asr.AudioAttributes;
import com.pelvolin.voice.Engine;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * ASR语音识别模式管理类
 * 负责处理语音识别的核心功能，包括：
 * - ASR实例的初始化和配置
 * - 音频数据的处理和转换
 * - 与Flutter端的通信
 * - 错误处理和状态管理
 */
public class ASRMode {

    // 日志标签
    private static final String TAG = "AI_LOG";

    // ASR相关常量
    private static final String DEFAULT_DOMAIN = "iat";
    private static final String DEFAULT_ACCENT = "mandarin";
    private static final String DEFAULT_AUE = "raw";
    private static final String DWA_WPGS = "wpgs";
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private static final int DEFAULT_CHANNELS = 1;
    private static final int DEFAULT_BIT_DEPTH = 16;

    // 结果类型常量
    private static final String TYPE_RESULT = "result";
    private static final String TYPE_ERROR = "error";

    // 错误码常量
    private static final int ERROR_ASR_NULL = -1000;

    // ASR引擎实例
    private ASR mAsr = null;

    // 音频格式配置
    private String mAue = DEFAULT_AUE; // 音频编码格式

    // 主线程Handler，用于在主线程中执行回调
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Flutter端通信通道
    private MethodChannel flutterChannel = null;

    // 当前ASR配置缓存
    private String currentLanguage = "";
    /**
     * Together with currentLanguage and currentEos, this records the settings the current engine
     * was started with, for needRecreateAsr to compare against. The empty initial values never
     * match a defaulted language, so the first startAsr always builds an instance.
     */
    private String currentAue = "";
    private int currentEos = 0;

    // ASR状态标志
    private boolean isAsrRunning = false;

    /**
     * ASR回调接口实现
     * 处理ASR引擎的各种回调事件
     */
    private final AsrCallbacks mAsrCallbacks = new AsrCallbacks() {

        /**
         * 语音开始时的回调
         */
        @Override
        public void onBeginOfSpeech() {
        }

        /**
         * 语音结束时的回调
         */
        @Override
        public void onEndOfSpeech() {
            // Once the engine reports end of speech, later write calls drop their audio and
            // stopAsr skips the engine stop call.
            isAsrRunning = false;
        }

        /**
         * 识别结果回调
         * @param result 识别结果对象
         * @param o 用户数据对象
         */
        @Override
        public void onResult(ASR.ASRResult result, Object o) {
            try {
                // 构建结果映射对象
                Map<String, Object> resultMap = buildResultMap(result);

                // 发送结果到Flutter端
                sendResultToFlutter("onAsrResult", resultMap);
            } catch (Exception e) {
                // 处理结果时发生异常
                String errorMsg = e.getMessage();
                // A failure while reading the result reaches Flutter as code -1 with an empty sid
                // instead of escaping the callback.
                sendErrorToFlutter(-1, "Result processing error: " + errorMsg, "");
            }
        }

        /**
         * 错误回调
         * @param error 错误对象
         * @param o 用户数据对象
         */
        @Override
        public void onError(ASR.ASRError error, Object o) {
            // The finally block clears the running flag even if building or posting the error map
            // throws; such exceptions are swallowed.
            try {
                // 构建错误信息映射对象
                Map<String, Object> errorMap = buildErrorMap(error);

                // 发送错误信息到Flutter端
                sendResultToFlutter("onAsrError", errorMap);
            } catch (Exception e) {
                // 处理错误回调时发生异常
            } finally {
                // 确保ASR状态被正确设置
                isAsrRunning = false;
            }
        }
    };

    /**
     * 构建结果映射对象
     * @param result ASR识别结果
     * @return 包含结果信息的Map
     */
    private Map<String, Object> buildResultMap(ASR.ASRResult result) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("begin", result.getBegin());
        resultMap.put("end", result.getEnd());
        resultMap.put("status", result.getStatus());
        // Only the best-matching text is forwarded, and type lets Flutter tell results from
        // errors, since both use the same map shape.
        resultMap.put("data", result.getBestMatchText());
        resultMap.put("sid", result.getSid());
        resultMap.put("type", TYPE_RESULT);
        return resultMap;
    }

    /**
     * 构建错误映射对象
     * @param error ASR错误对象
     * @return 包含错误信息的Map
     */
    private Map<String, Object> buildErrorMap(ASR.ASRError error) {
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", error.getCode());
        errorMap.put("msg", error.getErrMsg());
        errorMap.put("sid", error.getSid());
        errorMap.put("type", TYPE_ERROR);
        return errorMap;
    }

    /**
     * 发送结果到Flutter端
     * @param method 方法名
     * @param data 数据对象
     */
    private void sendResultToFlutter(String method, Map<String, Object> data) {
        // The channel is copied before posting, so a later release that nulls flutterChannel does
        // not affect messages already queued. With no channel the message is dropped.
        MethodChannel channel = flutterChannel;
        if (channel != null) {
            // 在主线程中执行
            mHandler.post(() -> channel.invokeMethod(method, data));
        }
    }

    /**
     * 发送错误信息到Flutter端
     * @param code 错误码
     * @param msg 错误消息
     * @param sid 会话ID
     */
    private void sendErrorToFlutter(int code, String msg, String sid) {
        // Errors raised by this class get the same code/msg/sid/type shape and the same onAsrError
        // method as engine errors.
        MethodChannel channel = flutterChannel;
        if (channel != null) {
            // 构建错误信息映射
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("code", code);
            errorMap.put("msg", msg);
            errorMap.put("sid", sid);
            errorMap.put("type", TYPE_ERROR);

            // 发送错误信息
            mHandler.post(() -> channel.invokeMethod("onAsrError", errorMap));
        }
    }

    /**
     * 检查是否需要重新创建ASR实例
     * @param language 语言设置
     * @param aue 音频格式
     * @param eos 结束符
     * @return 是否需要重新创建
     */
    private boolean needRecreateAsr(String language, String aue, int eos) {
        // Accent is not compared, so a change of accent alone reuses the instance; configureAsr
        // then applies the new accent on every start.
        return !currentLanguage.equals(language) ||
                !currentAue.equals(aue) ||
                currentEos != eos;
    }

    /**
     * 创建并配置新的ASR实例
     * @param language 语言设置
     * @param accent 方言设置
     */
    private void createNewAsrInstance(String language, String accent) {
        // 清除旧实例的回调
        if (mAsr != null) {
            mAsr.registerCallbacks(null);
        }

        // 创建新的ASR实例
        mAsr = new ASR(language, DEFAULT_DOMAIN, accent);
        mAsr.registerCallbacks(mAsrCallbacks);
    }

    /**
     * 配置ASR引擎参数
     * @param language 语言设置
     * @param aue 音频格式
     * @param eos 结束符
     * @param accent 方言设置
     */
    private void configureAsr(String language, String aue, int eos, String accent) {
        // This runs on every start, rebuilt or not, so eos and accent follow the latest call. mAue
        // is what write later checks to decide whether to encode.
        mAsr.accent(accent);
        mAsr.vadEos(eos);
        mAsr.dwa(DWA_WPGS);
        mAue = aue;
    }

    /**
     * 创建音频属性对象
     * @param aue 音频编码格式
     * @return 音频属性对象
     */
    private AudioAttributes createAudioAttributes(String aue) {
        AudioAttributes audioAttr = new AudioAttributes();
        audioAttr.setSampleRate(DEFAULT_SAMPLE_RATE);
        audioAttr.setEncoding(aue.isEmpty() ? DEFAULT_AUE : aue);
        audioAttr.setChannels(DEFAULT_CHANNELS);
        audioAttr.setBitdepth(DEFAULT_BIT_DEPTH);
        return audioAttr;
    }

    /**
     * 缓存当前配置
     * @param language 语言设置
     * @param aue 音频格式
     * @param eos 结束符
     */
    private void cacheCurrentConfig(String language, String aue, int eos) {
        currentLanguage = language;
        currentAue = aue;
        currentEos = eos;
    }

    /**
     * 处理ASR初始化错误
     */
    private void asrInitError() {
        sendErrorToFlutter(ERROR_ASR_NULL, "ASR is null", "");
    }

    /**
     * 初始化ASR引擎（空方法）
     */
    public void initASR() {
    }

    /**
     * 启动ASR识别
     * @param channel Flutter端通信通道
     * @param language 语言设置
     * @param aue 音频编码格式
     * @param eos 结束符设置
     * @param accent 方言设置
     * @return 启动结果码
     */
    public int startAsr(MethodChannel channel, String language, String aue, int eos, String accent) {
        flutterChannel = channel;

        // 参数默认值处理
        if (language == null || language.isEmpty()) {
            // A null or empty language becomes zh_cn, aue becomes raw and accent becomes mandarin,
            // so the engine and the cache always get non-empty values. eos is used as given,
            // including zero.
            language = "zh_cn";
        }
        if (aue == null || aue.isEmpty()) {
            aue = DEFAULT_AUE;
        }
        if (TextUtils.isEmpty(accent)) {
            accent = DEFAULT_ACCENT;
        }

        // 停止当前正在运行的识别
        stopAsr();

        // 检查是否需要重新创建ASR实例
        if (needRecreateAsr(language, aue, eos) || mAsr == null) {
            // A new instance is built when language, aue or eos differ from the cache, or when
            // none exists, for example after release.
            createNewAsrInstance(language, accent);
        }

        // 配置ASR引擎
        configureAsr(language, aue, eos, accent);
        // The cache is updated before start is attempted, so a failed start still counts as the
        // current configuration.
        cacheCurrentConfig(language, aue, eos);

        // 创建音频属性并启动识别
        AudioAttributes audioAttr = createAudioAttributes(aue);
        // Only a return of 0 marks the session as running. Any other code goes back to the caller,
        // and the flag stays false because stopAsr cleared it above.
        int result = mAsr.start(audioAttr);

        // 更新运行状态
        if (result == 0) {
            isAsrRunning = true;
        }

        return result;
    }

    /**
     * 停止ASR识别
     */
    public void stopAsr() {
        // stop(true) is sent only while a session is marked running, and its exceptions are
        // ignored. The flag is cleared either way.
        if (mAsr != null && isAsrRunning) {
            try {
                mAsr.stop(true);
            } catch (Exception e) {
            }
        }
        isAsrRunning = false;
    }

    /**
     * 提交ASR识别结果
     */
    public void commitAsr() {
        // This calls stop(false) and leaves the running flag set, so audio written afterwards
        // still reaches the engine until a callback clears the flag.
        if (mAsr != null && isAsrRunning) {
            try {
                mAsr.stop(false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 写入音频数据到ASR引擎
     * @param data 音频数据字节数组
     */
    public void write(byte[] data) {
        // With no engine, write reports code -1000 to Flutter. With an engine that is not running,
        // it drops the data silently.
        if (mAsr == null) {
            asrInitError();
            return;
        }

        // 检查ASR是否正在运行
        if (!isAsrRunning) {
            return;
        }

        try {
            // 处理Opus格式音频数据
            if ("opus-wb".equals(mAue)) {
                // For opus-wb sessions, the raw bytes pass through Engine.encode and only the
                // encoded bytes are written. Any other aue is written unchanged, and failures
                // report code -2.
                byte[] encoded = Engine.encode(data);
                mAsr.write(encoded);        // 编码后写入
            } else {
                // 直接写入音频数据
                mAsr.write(data);
            }
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            sendErrorToFlutter(-2, "Write data error: " + errorMsg, "");
        }
    }

    /**
     * 获取ASR运行状态
     * @return 是否正在运行
     */
    public boolean isRunning() {
        return isAsrRunning;
    }

    /**
     * 释放ASR资源
     */
    public void release() {
        stopAsr();

        // Callbacks are detached and the instance dropped, so the next startAsr builds a fresh
        // one. The channel is cleared last, and after that only messages already posted reach
        // Flutter.
        if (mAsr != null) {
            try {
                mAsr.registerCallbacks(null);
                mAsr = null;
            } catch (Exception e) {
            }
        }

        flutterChannel = null;
    }
}
