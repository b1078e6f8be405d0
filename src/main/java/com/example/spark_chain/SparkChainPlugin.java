/*
 * Bridges a Flutter MethodChannel named "spark_chain" to speech recognition, real-time recognition
 * with translation, text translation and speech synthesis objects. onMethodCall rejects most
 * methods until a static initialization flag is set, then posts the work to one background
 * HandlerThread, so engine calls run one at a time in arrival order, and each reply is posted back
 * to the main looper. Engine objects are created lazily, kept in fields and handed the channel.
 * Attaching sets up the channel, handlers and a nested v3 plugin; detaching tears them down in
 * reverse.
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
import com.example.spark_chain.rtasr_llm.RtAsrLLM;
import com.example.spark_chain.rtasr_llm.RtAsrTranslateLLM;
import com.example.spark_chain.tts.TTS;
import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;
import com.iflytek.sparkchain.core.its.TransType;
import com.pelvolin.voice.Engine;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.Callable;

/** SparkChainPlugin */
public class SparkChainPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  /**
   * Application context from the binding; initSdk passes it to the SDK and uses it for the log
   * directory.
   */
  private Context mContex;

  /**
   * Guards isSDKInitialized and denoiseInitResult; all three are static, so every plugin instance
   * shares the same state.
   */
  private static final Object sdkInitLock = new Object();

  private RtAsr mRtAsr;
  private RtAsrLLM mRtAsrLLM;

  private RtAsrTranslateLLM mRtAsrTranslateLLM;

  /**
   * Created by asrInit or asrStart and then reused; asrWrite, asrCommit and asrStop use it
   * directly, so one of those two must come first.
   */
  private ASRMode asrMode = null;

  private TTS mTTS;

  private Translate translate = null;

  /**
   * Every posted task runs on this single worker thread, so the engine fields are only read and
   * written there.
   */
  private Handler workerHandler;
  private HandlerThread workerThread;
  /**
   * Main-looper handler through which every Result reply is sent, keeping replies on the platform
   * thread Flutter expects.
   */
  private Handler mainHandler;

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;

  private SparkChainV3Plugin v3Plugin;

  private String TAG = SparkChainPlugin.class.getName();

  private static boolean isSDKInitialized = false;

  /**
   * Stays -1 until initSdk succeeds, then holds what Engine.create returned; uninitSdk sets it
   * back to -1.
   */
  private static int denoiseInitResult = -1;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "spark_chain");
    channel.setMethodCallHandler(this);
    mContex = flutterPluginBinding.getApplicationContext();
    // Must run on attach because every method other than getPlatformVersion posts to workerHandler
    // and replies through mainHandler.
    initHandlers();

    // 初始化 v3 插件
    v3Plugin = new SparkChainV3Plugin();
    v3Plugin.onAttachedToEngine(flutterPluginBinding);
  }

  // SDK初始化
  private void SDKInit(MethodChannel.Result result, String uid){
    // Replies with initSdk's value: 0 when the SDK is or already was initialized, -1 when SDK init
    // fails.
    executeAsyncTaskWithResult(() -> {
      return initSdk(uid);
    }, result);
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Stops new calls reaching this handler before the worker thread is shut down.
    channel.setMethodCallHandler(null);
    cleanupHandlers();
    // 清理v3 插件
    if (v3Plugin != null) {
      v3Plugin.onDetachedFromEngine(binding);
      v3Plugin = null;
    }
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    try {
      String method = call.method;

      // 除版本查询和初始化相关方法外，其余调用需先完成SDK初始化
      if (!method.equals("getPlatformVersion") && !method.equals("initSDK") && !method.equals("unInitSDK")) {
        synchronized (sdkInitLock) {
          if (!isSDKInitialized) {
            result.error("SDK_NOT_INITIALIZED", "SDK未初始化，请先调用initSDK", null);
            return;
          }
        }
      }

      switch (call.method) {
        case "getPlatformVersion":
          result.success("Android " + android.os.Build.VERSION.RELEASE);
          break;
        case "initSDK":
          String uid = call.argument("uid");
          SDKInit(result, uid);
          break;
        case "unInitSDK":
          unInitSDK(result);
          break;
        case "asrCommit":
          executeAsyncTask(this::commitAsr, result);
          break;
        case "asrInit":
          executeAsyncTask(this::initAsrMode, result);
          break;
        case "asrStart":
          executeAsyncTask(() -> startAsrWithParams(call), result);
          break;
        case "asrWrite":
          executeAsyncTask(() -> writeAsr(call), result);
          break;
        case "asrStop":
          executeAsyncTask(this::stopAsr, result);
          break;
        case "translateInit":
          executeAsyncTask(this::initTranslate, result);
          break;
        case "translateStart":
          executeAsyncTaskWithResult(() -> startTranslate(call), result);
          break;
        case "ttsStart":
          executeAsyncTaskWithResult(() -> startTts(call), result);
          break;
        case "ttsStop":
          executeAsyncTask(this::stopTts, result);
          break;
        case "rtAsrStart":
          executeAsyncTask(() -> startRtAsr(call), result);
          break;
        case "rtAsrWrite":
          executeAsyncTask(() -> writeRtAsr(call), result);
          break;
        case "rtAsrStop":
          executeAsyncTask(() -> stopRtAsr(call), result);
          break;
        case "rtAsrCommit":
          executeAsyncTask(() -> commitRtAsr(call), result);
          break;
        default:
          result.notImplemented();
      }
    }catch (Exception e){
      e.printStackTrace();
      result.error("ERROR", e.getMessage(), null);
    }
  }

  // 通用异步任务执行器
  private void executeAsyncTask(Runnable task, MethodChannel.Result result) {
    // Runs in post order on the worker; a normal finish always replies 0, and any exception is
    // replied as ASYNC_ERROR with its message.
    workerHandler.post(() -> {
      try {
        task.run();
        mainHandler.post(() -> result.success(0));
      } catch (Exception e) {
        mainHandler.post(() -> result.error("ASYNC_ERROR", e.getMessage(), null));
      }
    });
  }

  // 带返回值的通用异步任务执行器
  private void executeAsyncTaskWithResult(Callable<Object> task, MethodChannel.Result result) {
    // Like executeAsyncTask, but replies with the callable's return value, which must be a type
    // the channel codec can encode.
    workerHandler.post(() -> {
      try {
        Object retValue = task.call();
        mainHandler.post(() -> result.success(retValue));
      } catch (Exception e) {
        mainHandler.post(() -> result.error("ASYNC_ERROR", e.getMessage(), null));
      }
    });
  }

  private void writeAsr(MethodCall call){
    Object data = call.argument("data");
    // Dart's Uint8List arrives as byte[] through the standard codec, which the cast relies on.
    asrMode.write((byte[]) data);
  }

  private void commitAsr(){
    asrMode.commitAsr();
  }

  private void stopAsr(){
    asrMode.stopAsr();
  }

  private void initAsrMode(){
    // Only the first call creates and initializes the recognizer; later asrInit calls leave the
    // existing one in place.
    if (asrMode == null){
      asrMode = new ASRMode();
      asrMode.initASR();
    }
  }

  // asr
  private void startAsrWithParams(MethodCall call){
    if (asrMode == null){
      asrMode = new ASRMode();
      asrMode.initASR();
    }
    String lan = call.<String>argument("lan");
    String aue = call.<String>argument("aue");
    // The Integer argument is unboxed to int here, so eos must be supplied.
    int eos = call.<Integer>argument("eos");
    String accent = call.<String>argument("accent");

    // 未指定口音时默认使用 mandarin
    if (TextUtils.isEmpty(accent)) {
      accent = "mandarin";
    }

    asrMode.startAsr(channel, lan, aue, eos, accent);

  }

  private void initTranslate(){
    if (translate == null){
      translate = new Translate();
      translate.init(TransType.ITRANS);
    }
  }

  /**
   * Language pair of the current translate instance; both start empty, so the first start with a
   * non-empty pair rebuilds even an instance made by translateInit.
   */
  private String lastTo = "", lastFrom = "";

  private Object startTranslate(MethodCall call) throws Exception {
    final String from = call.<String> argument("from");
    final String to = call.<String> argument("to");

    // 首次或切换翻译模型时重新生成实例
    if (!TextUtils.equals(lastFrom, from) || !TextUtils.equals(lastTo, to) || translate == null){
      lastFrom = call.<String> argument("from");
      lastTo = call.<String> argument("to");
      translate = new Translate();
      if ("cn".equals(from) || "cn".equals(to)){
        // 中文翻译模型
        translate.init(TransType.ITRANS);
      }else {
        // 其他翻译模型
        translate.init(TransType.NIUTRANS);
      }
    }

    final String data = call.<String> argument("data");
    final String userinfo = call.<String> argument("userinfo");
    // Whatever translate.start returns becomes the channel reply.
    return translate.start(channel, from, to, data, userinfo);
  }

  private Object startTts(MethodCall call) throws Exception {
    if (mTTS == null){
      mTTS = new TTS();
    }

    // Stop is called on the shared instance before every start, including the first one on a fresh
    // TTS.
    mTTS.stop();

    final String vcn = call.<String> argument("vcn"); // 发音人
    final String aue = call.<String> argument("aue"); // 音频编码格式
    final Integer pitch = call.<Integer>argument("pitch"); // 音高
    final Integer speed = call.<Integer>argument("speed"); // 语速
    final Integer volume = call.<Integer>argument("volume"); // 音量
    final String text = call.<String> argument("text"); // 要合成的文本
    final String tag = call.<String> argument("tag");
    // These Integer arguments stay boxed and are null when the Dart side omits them.
    final Integer decode = call.<Integer>argument("decode");

    return mTTS.start(channel, vcn, aue, pitch ,speed ,volume ,text, tag, decode);
  }

  private void stopTts(){
    if(mTTS != null){
      mTTS.stop();
    }
  }

  private void startRtAsr(MethodCall call){
    final String type = call.<String> argument("type");
    // Any type other than autoRtAsr, including a missing one, selects RtAsrTranslateLLM; write,
    // stop and commit choose the same way.
    boolean isAuto = "autoRtAsr".equals(type);

    final String requestLang = call.argument("requestLanguage");

    final String aue = call.<String> argument("aue"); // 音频格式

    if (isAuto) {
      // Every start builds a new instance, and the earlier session of either mode is stopped.
      if (mRtAsrLLM != null){
        mRtAsrLLM.stop();
      }
      mRtAsrLLM = new RtAsrLLM();
      mRtAsrLLM.initRtAsr();

      if (mRtAsrTranslateLLM != null){
        mRtAsrTranslateLLM.stop();
      }

      final String from = call.<String> argument("from"); // srcLang: 原始语言类型
      final String to = call.<String> argument("to"); // dstLang: 目标语言类型

      mRtAsrLLM.start(channel, from, to, aue, requestLang);
    } else {
      if (mRtAsrTranslateLLM != null){
        mRtAsrTranslateLLM.stop();
      }
      mRtAsrTranslateLLM = new RtAsrTranslateLLM();
      mRtAsrTranslateLLM.initRtAsr();

      if (mRtAsrLLM != null){
        mRtAsrLLM.stop();
      }

      final String from = call.<String> argument("from"); // srcLang: 原始语言类型
      final String to = call.<String> argument("to"); // dstLang: 目标语言类型

      mRtAsrTranslateLLM.start(channel, from, to, aue, requestLang);
    }
  }

  private void writeRtAsr(MethodCall call){
    String type = call.<String> argument("type");
    boolean isAuto = "autoRtAsr".equals(type);

    // Data is dropped silently if the selected mode was never started.
    byte[] data = call.<byte[]> argument("data");
    if (isAuto) {
      if (mRtAsrLLM != null){
        mRtAsrLLM.write(data);
      }
    }else {
      if (mRtAsrTranslateLLM != null){
        mRtAsrTranslateLLM.write(data);
      }
    }
  }

  private void stopRtAsr(MethodCall call){
    String type = call.<String> argument("type");
    boolean isAuto = "autoRtAsr".equals(type);


    if (isAuto) {
      // Only the selected mode stops, and its instance stays in the field, so later writes or
      // commits still reach it until the next start replaces it.
      if (mRtAsrLLM != null){
        mRtAsrLLM.stop();
      }
    }else {
      if (mRtAsrTranslateLLM != null){
        mRtAsrTranslateLLM.stop();
      }
    }
  }

  private void commitRtAsr(MethodCall call){
    String type = call.<String> argument("type");
    boolean isAuto = "autoRtAsr".equals(type);

    if (isAuto) {
      if (mRtAsrLLM != null){
        mRtAsrLLM.commit();
      }
    }else {
      if (mRtAsrTranslateLLM != null){
        mRtAsrTranslateLLM.commit();
      }
    }
  }

  private void unInitSDK(MethodChannel.Result result) {
    // Not gated by the initialization check, so it replies -1 when nothing was initialized.
    executeAsyncTaskWithResult(this::uninitSdk, result);
  }

  // 初始化sdk
  private Object initSdk(String uid) throws Exception {
    // The lock and static flag make the SDK initialize once across all plugin instances; a repeat
    // call returns 0 without calling init again.
    synchronized (sdkInitLock) {
          if (!isSDKInitialized) {
            SparkChainConfig config = SparkChainConfig.builder();
            // Logs go to a SparkChain folder under the app's external files directory.
            config.appID("YOUR_APP_ID")
                    .apiKey("YOUR_API_KEY")
                    .apiSecret("YOUR_API_SECRET")
                    .uid(uid)
                    .logPath(mContex.getExternalFilesDir(null).getAbsolutePath() + "/SparkChain")
                    .logLevel(0);

            int ret = SparkChain.getInst().init(mContex, config);
            if (ret == 0) {
              isSDKInitialized = true;

              // Engine.create runs only after SDK init returns 0; its result is kept for
              // getDenoiseInitResult and does not change the 0 returned.
              denoiseInitResult = Engine.create(16000, 1);

              return 0;
            } else {
               return -1;
            }
          } else
            return 0;
    }
  }

  // 取消初始化
  private Object uninitSdk() throws Exception {
    synchronized (sdkInitLock) {
        // When initialized, unInit is called and both static values reset so initSDK can run
        // again; otherwise it returns -1 and does nothing.
        if (isSDKInitialized) {
            SparkChain.getInst().unInit();

            isSDKInitialized = false;
            denoiseInitResult = -1;

            return 0;
        } else {
            return -1;
        }
    }
  }

  // 获取降噪初始化结果
  public static int getDenoiseInitResult() {
    // Static so code outside the plugin can read it without an instance; -1 means not created yet
    // or uninitialized.
    return denoiseInitResult;
  }

  private void initHandlers() {
    // A new named worker thread is started on each attach; cleanupHandlers must quit it on detach
    // or it keeps running.
    workerThread = new HandlerThread("SparkChainWorkerThread");
    workerThread.start();
    workerHandler = new Handler(workerThread.getLooper());
    mainHandler = new Handler(Looper.getMainLooper());
  }

  private void cleanupHandlers() {
    if (workerHandler != null) {
      // Drops tasks still queued on the worker, so their Results never get a reply; a task already
      // running finishes before join returns.
      workerHandler.removeCallbacksAndMessages(null);
      workerHandler = null;
    }

    if (workerThread != null) {
      // Waits for the worker thread to end after quitSafely; an interrupt is ignored and the field
      // is cleared anyway.
      workerThread.quitSafely();
      try {
        workerThread.join();
      } catch (InterruptedException e) {
      }
      workerThread = null;
    }

    if (mainHandler != null) {
      // Drops replies still waiting on the main thread, so they are never sent.
      mainHandler.removeCallbacksAndMessages(null);
      mainHandler = null;
    }
  }

}
