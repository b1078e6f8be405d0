/*
 * Connects a Flutter method channel named "spark_chain" to native speech recognition, real-time
 * recognition, translation and speech-synthesis objects. onAttachedToEngine registers the handler
 * and starts a worker HandlerThread. onMethodCall dispatches on the method name and posts nearly
 * every task to that single worker, so tasks run in arrival order and the engine fields are
 * touched only from that thread. Replies are posted back to the main looper. SDK setup is guarded
 * by a static flag and lock, and onDetachedFromEngine drains and stops both handlers.
 */
package com.example.spark_chain;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.example.spark_chain.asr.ASRMode;
import com.example.spark_chain.itrans.Translate;
import com.example.spark_chain.rtasr.RtAsr;
import com.example.spark_chain.tts.TTS;
import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;
import com.iflytek.sparkchain.core.its.TransType;
import com.pelvolin.voice.Engine;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.Callable;

public class SparkChainManager implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Static, so it is shared by every plugin instance. It is set only after init returns 0, so a
     * failed initSDK is tried again on the next call.
     */
    private static boolean isSDKInitialized = false;
    /**
     * Each plugin instance has its own worker thread, so this lock is what keeps two instances
     * from running the check-and-init at the same time.
     */
    private static final Object sdkInitLock = new Object();
    /**
     * The engine objects below are created lazily on the worker thread and stay null until the
     * first call that builds them. asrMode serves the asr* methods, and also the rtAsr* methods
     * when useLLMAsr is true.
     */
    private ASRMode asrMode = null;
    private RtAsr mRtAsr;
    private TTS mTTS;
    private Translate translate = null;
    private MethodChannel channel;
    private Context mContex;
    private String TAG = SparkChainManager.class.getName();
    /**
     * Chooses the engine for every rtAsr* method: false routes them to mRtAsr, true routes them to
     * asrMode.
     */
    private boolean useLLMAsr = false;
    /**
     * Holds the language pair of the last translator built by translateStart. Both start empty, so
     * the first call with a non-empty pair differs from them.
     */
    private String lastTo = "";
    private String lastFrom = "";
    
    // Android原生异步处理组件
    private HandlerThread workerThread;
    private Handler workerHandler;
    private Handler mainHandler;
    
    /**
     * This must run before any executeAsync* call, because those dereference workerHandler and
     * mainHandler without a null check.
     */
    private void initHandlers() {
        workerThread = new HandlerThread("SparkChainWorkerThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Pending worker tasks are removed first, so quitSafely only lets the task already running
     * finish. Removing main-thread callbacks last drops any replies still queued, so those Dart
     * calls get no answer.
     */
    private void cleanupHandlers() {
        if (workerHandler != null) {
        workerHandler.removeCallbacksAndMessages(null);
        workerHandler = null;
        }
        
        if (workerThread != null) {
        workerThread.quitSafely();
        try {
          // Blocks the calling thread until the running task ends. An interrupt is swallowed so
          // the rest of the cleanup still runs.
          workerThread.join();
        } catch (InterruptedException e) {
          // 忽略中断异常
        }
        workerThread = null;
        }

        if (mainHandler != null) {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        }
    }

    // 在工作线程执行任务，结果回到主线程返回
    private void executeAsyncTask(Runnable task, MethodChannel.Result result) {
        // Replies 0 whenever the task returns normally. Any Exception becomes the error code
        // "ASYNC_ERROR" with its message. The reply is posted to the main looper because Flutter
        // results must be answered on the platform thread.
        workerHandler.post(() -> {
            try {
                task.run();
                mainHandler.post(() -> result.success(0));
            } catch (Exception e) {
                mainHandler.post(() -> result.error("ASYNC_ERROR", e.getMessage(), null));
            }
        });
    }

    /**
     * Like executeAsyncTask, but the callable's return value becomes the reply. Examples are the
     * TTS start value, or 0 or -1 from SDK init.
     */
    private void executeAsyncTaskWithResult(Callable<Object> task, MethodChannel.Result result) {
        workerHandler.post(() -> {
            try {
                Object r = task.call();
                mainHandler.post(() -> result.success(r));
            } catch (Exception e) {
                mainHandler.post(() -> result.error("ASYNC_ERROR", e.getMessage(), null));
            }
        });
    }
    
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Dart code must use this same channel name. The application context is kept for
        // SparkChain init.
        channel = new MethodChannel(binding.getBinaryMessenger(), "spark_chain");
        channel.setMethodCallHandler(this);
        mContex = binding.getApplicationContext();
        // 初始化Android原生组件
        initHandlers();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The handler is cleared before the threads stop, so no new call can be posted to a nulled
        // workerHandler.
        channel.setMethodCallHandler(null);
        // 清理Android原生组件
        cleanupHandlers();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // This try only covers synchronous dispatch. Exceptions inside worker tasks are answered
        // by the executeAsync* helpers instead.
        try {
            switch (call.method) {
                case "getPlatformVersion":
                    // Answered directly on the calling thread, without the worker.
                    result.success("Android " + Build.VERSION.RELEASE);
                    break;

                // SDK初始化
                case "initSDK":
                    String uid = call.argument("uid");
                    SDKInit(result, uid);
                    break;

                // ASR相关方法
                case "asrInit":
                    // Creates the recognizer only once, so repeated asrInit calls do nothing.
                    executeAsyncTask(() -> {
                        if (asrMode == null) {
                            asrMode = new ASRMode();
                            asrMode.initASR();
                        }
                    }, result);
                    break;

                case "asrStart":
                    // Builds the recognizer if needed, so asrStart works without a prior asrInit.
                    executeAsyncTask(() -> {
                        if (asrMode == null) {
                            asrMode = new ASRMode();
                            asrMode.initASR();
                        }
                        String lan = call.argument("lan");
                        String aue = call.argument("aue");
                        int eos = call.argument("eos");
                        // accent 参数，默认 mandarin
                        String accent = call.argument("accent");
                        // A null or empty accent, for example "", becomes "mandarin".
                        if (TextUtils.isEmpty(accent)) {
                            accent = "mandarin";
                        }
                        asrMode.startAsr(channel, lan, aue, eos, accent);
                    }, result);
                    break;

                case "asrWrite":
                    executeAsyncTask(() -> {
                        Object audioData = call.argument("data");
                        // If neither asrInit nor asrStart has run, asrMode is null, and the
                        // resulting exception is replied as ASYNC_ERROR.
                        asrMode.write((byte[]) audioData);
                    }, result);
                    break;

                case "asrCommit":
                    // Like asrWrite, these rely on asrMode already existing.
                    executeAsyncTask(() -> asrMode.commitAsr(), result);
                    break;

                case "asrStop":
                    executeAsyncTask(() -> asrMode.stopAsr(), result);
                    break;

                // 翻译相关方法
                case "translateInit":
                    // translateInit always uses ITRANS, whatever pair translateStart later
                    // receives.
                    executeAsyncTask(() -> {
                        if (translate == null) {
                            translate = new Translate();
                            translate.init(TransType.ITRANS);
                        }
                    }, result);
                    break;

                case "translateStart":
                    executeAsyncTask(() -> {
                        String from = call.argument("from");
                        String to = call.argument("to");
                        // A new translator is built when the language pair differs from the last
                        // one or none exists. lastFrom and lastTo start empty, so the first call
                        // with a non-empty pair always builds one. A null from or to is compared
                        // like any other value, so it leaves later calls working.
                        if (!TextUtils.equals(lastFrom, from) || !TextUtils.equals(lastTo, to) || translate == null) {
                            // These read the same arguments again, so they equal from and to.
                            lastFrom = call.argument("from");
                            lastTo = call.argument("to");
                            translate = new Translate();
                            // For example, "cn" to "en" picks ITRANS, while "en" to "ja" picks
                            // NIUTRANS.
                            if ("cn".equals(from) || "cn".equals(to)) {
                                translate.init(TransType.ITRANS);
                            }else{
                                translate.init(TransType.NIUTRANS);
                            }
                        }
                        // start runs on every call, whether or not a new translator was just
                        // built.
                        translate.start(
                                channel,
                                from,
                                to,
                                call.argument("data"),
                                call.argument("userinfo")
                        );
                    }, result);
                    break;

                // TTS相关方法
                case "ttsStart":
                    // A single TTS object is reused. Stopping it first means a new synthesis
                    // replaces any that is still running, and the value start returns is sent back
                    // to Dart.
                    executeAsyncTaskWithResult(() -> {
                        if (mTTS == null) {
                            mTTS = new TTS();
                        }
                        mTTS.stop();
                        return mTTS.start(
                                channel,
                                call.argument("vcn"),
                                call.argument("aue"),
                                call.argument("pitch"),
                                call.argument("speed"),
                                call.argument("volume"),
                                call.argument("text"),
                                call.argument("tag"),
                                call.argument("decode")
                        );
                    }, result);
                    break;

                case "ttsStop":
                    // If ttsStart has never run, mTTS is null and the call is answered with
                    // ASYNC_ERROR.
                    executeAsyncTask(() -> mTTS.stop(), result);
                    break;

                case "rtAsrStart":
                    executeAsyncTask(() -> {
                        // The start, write, commit and stop branches must all read the same flag,
                        // so a session started on one engine keeps using it.
                        if (!useLLMAsr) {
                            if (mRtAsr == null) {
                                mRtAsr = new RtAsr();
                                mRtAsr.initRtAsr();
                            }
                            // 启动实时语音
                            mRtAsr.start(channel,
                                    call.argument("from"),
                                    call.argument("to"),
                                    call.argument("aue"));
                        } else {
                            if (asrMode == null) {
                                asrMode = new ASRMode();
                                asrMode.initASR();
                            }
                            String accent = call.argument("accent");
                            if (TextUtils.isEmpty(accent)) {
                                accent = "mandarin";
                            }
                            // On this path eos is fixed at 800, whereas asrStart takes it from the
                            // caller.
                            asrMode.startAsr(channel, call.argument("from"), call.argument("aue"), 800, accent);
                        }
                    }, result);
                    break;

                case "rtAsrWrite":
                    executeAsyncTask(() -> {
                        if (!useLLMAsr) {
                            // 写入实时语音数据
                            mRtAsr.write(call.argument("data"));
                        } else {
                            // Here the data argument is passed through the generic argument call,
                            // with no explicit byte[] cast.
                            asrMode.write(call.argument("data"));
                        }
                    }, result);
                    break;
                case "rtAsrCommit":
                    executeAsyncTask(() -> {if (!useLLMAsr) {
                        // 提交
                        mRtAsr.commit();
                    } else {
                        asrMode.commitAsr();
                    }
                    }, result);
                    break;
                case "rtAsrStop":
                    executeAsyncTask(() -> {
                        if (!useLLMAsr) {
                            //     停止
                            mRtAsr.stop();
                        } else {
                            asrMode.stopAsr();
                        }
                    }, result);
                    break;
                default:
                    // Any unknown method name gets notImplemented, so the Dart side sees a
                    // missing-plugin error.
                    result.notImplemented();
                    break;
            }
        }catch (Exception e){
            // An exception thrown during dispatch is only printed, so that call never receives a
            // reply.
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread under the static lock. It returns 0 when the SDK is already
     * initialized or init succeeds, and -1 when init fails.
     */
    private void SDKInit(MethodChannel.Result result, String uid) {
        executeAsyncTaskWithResult(() -> {
            synchronized (sdkInitLock) {
                if (!isSDKInitialized) {
                    SparkChainConfig builder = SparkChainConfig.builder();
                    builder.appID("YOUR_APP_ID")
                            .apiKey("YOUR_API_KEY")
                            .apiSecret("YOUR_API_SECRET")
                            .uid(uid)
                            .logLevel(666);
                    // Uses the application context stored in onAttachedToEngine, which runs before
                    // any method call can arrive.
                    int ret = SparkChain.getInst().init(mContex, builder);
                    if (ret == 0) {
                        isSDKInitialized = true;
                        // Reached only on the first successful init, because later calls skip this
                        // whole block once the flag is set.
                        Engine.create(16000, 1);
                        return 0;
                    } else {
                        return -1;
                    }
                }
            }
            return 0;
        }, result);
    }
}
