/*
 * Registers a Flutter plugin with two method channels: one on MESSAGES_CHANNEL served by
 * MethodCallHandlerImpl with a PermissionManager, and "flutter_pcm_sound/methods" served by the
 * inner PcmSoundPlugin, which streams 16-bit PCM to an AudioTrack. Engine attach builds these
 * objects and engine detach tears them down. Activity attach and detach only hand the current
 * activity to the PermissionManager and register it for permission results. In PcmSoundPlugin,
 * setup, play control and routing run on a worker HandlerThread and reply on the main looper. Feed
 * splits bytes into a shared queue on the caller's thread, and a playback thread drains that queue
 * into the AudioTrack. Calls must go setup, then startplay, then feed; release stops the playback
 * thread but keeps the worker, so setup can run again.
 */
package com.selrinor.record

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import com.selrinor.record.methodcall.MethodCallHandlerImpl
import com.selrinor.record.permission.PermissionManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue

/**
 * Holds per-engine state: methodChannel, callHandler and pcmSoundPlugin are set in startPlugin and
 * set back to null in stopPlugin, while activityBinding follows activity attach and detach.
 */
class RecordManager : FlutterPlugin, ActivityAware {
  companion object {
    const val MESSAGES_CHANNEL = "com.selrinor.record/messages"
  }

  private var permissionManager: PermissionManager? = null
  private var activityBinding: ActivityPluginBinding? = null

  private var callHandler: MethodCallHandlerImpl? = null
  private var methodChannel: MethodChannel? = null
  private var pcmSoundPlugin: PcmSoundPlugin? = null

  // FlutterPlugin

  private fun startPlugin(binding: FlutterPlugin.FlutterPluginBinding) {
    // The PermissionManager exists from engine attach onward, so onAttachedToActivity finds it and
    // can hand it the activity.
    val manager = PermissionManager().also { permissionManager = it }
    callHandler = MethodCallHandlerImpl(manager, binding.binaryMessenger, binding.applicationContext)
    methodChannel = MethodChannel(binding.binaryMessenger, MESSAGES_CHANNEL).also {
      it.setMethodCallHandler(callHandler)
    }
    // PcmSoundPlugin registers its own channel handler and starts its worker thread in its
    // constructor, so creating it here is enough to serve the PCM channel.
    pcmSoundPlugin = PcmSoundPlugin(binding.applicationContext, binding.binaryMessenger)
  }

  private fun stopPlugin() {
    // Clearing the handler before dispose stops new calls from reaching callHandler while it is
    // being disposed.
    methodChannel?.setMethodCallHandler(null)
    methodChannel = null
    callHandler?.dispose()
    callHandler = null
    // cleanup with its default argument also quits the worker thread, so this PcmSoundPlugin
    // cannot run async calls afterwards; the next engine attach builds a new one.
    pcmSoundPlugin?.cleanup()
    pcmSoundPlugin = null
  }

  // ActivityAware

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activityBinding = binding
    // The manager is registered as a listener so the activity's permission results reach it.
    permissionManager?.let {
      it.setActivity(binding.activity)
      activityBinding?.addRequestPermissionsResultListener(it)
    }
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    startPlugin(binding)
  }

  override fun onDetachedFromActivity() {
    // The listener is removed through the same binding it was added to, which is why
    // activityBinding is cleared only after this step.
    permissionManager?.let {
      it.setActivity(null)
      activityBinding?.removeRequestPermissionsResultListener(it)
    }
    activityBinding = null
  }

  override fun onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity()
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    stopPlugin()
  }

  /**
   * Detaching first removes the listener from the old binding, so the manager is not registered
   * twice.
   */
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onDetachedFromActivity()
    onAttachedToActivity(binding)
  }

  /**
   * Only the mLogLevel default uses this; setLogLevel replies success without reading its
   * argument.
   */
  enum class LogLevel { NONE, ERROR, STANDARD, VERBOSE }

  inner class PcmSoundPlugin(
    private val applicationContext: Context,
    messenger: BinaryMessenger
  ) : MethodChannel.MethodCallHandler {
    /**
     * split uses this as a byte count, so queued chunks hold at most 200 bytes.
     */
    private val MAX_BYTES_PER_BUFFER = 200
    private val CHANNEL_NAME = "flutter_pcm_sound/methods"
    private val mMethodChannel = MethodChannel(messenger, CHANNEL_NAME)
    private var mAudioTrack: AudioTrack? = null
    private val mainThreadHandler = Handler(Looper.getMainLooper())
    /**
     * Set by setup from AudioTrack.getMinBufferSize and used as the track's buffer size in bytes.
     */
    private var mMinBufferSize = 0
    /**
     * Bytes per frame are mNumChannels * 2 because the encoding is 16-bit; remainingFrames divides
     * by this.
     */
    private var mNumChannels = 0
    private var playbackThread: Thread? = null
    /**
     * Written by startplay, stopplay and clear on the worker thread, and read by feed on the
     * platform thread and by the playback loop.
     */
    private var playing = false
    /**
     * Latch for the low-water callback. The playback loop sets it when it posts OnFeedSamples, and
     * every successful feed and every setup clear it, so one callback is posted per drop below the
     * threshold between feeds.
     */
    private var mDidInvokeFeedCallback = false
    /**
     * Counted in frames, not bytes, because it is compared with remainingFrames; for example, 8000
     * frames at 16000 Hz is half a second.
     */
    private var mFeedThreshold: Long = 8000
    /**
     * True only after setup finishes; feed refuses data until then, and cleanup resets it when it
     * stops the playback thread.
     */
    private var mDidSetup = false
    /**
     * Stop flag for the playback loop. cleanup sets it before interrupting, and setup must reset
     * it before starting a new thread, or the loop would exit at once.
     */
    private var mShouldCleanup = false
    /**
     * Queue of chunk views, unbounded in the no-argument constructor, so put in feed does not
     * block; the playback loop takes from it and remainingFrames sums what is left.
     */
    private val mSamples = LinkedBlockingQueue<ByteBuffer>()
    private var mLogLevel = LogLevel.VERBOSE
    /**
     * When true on Android S or later, routing uses the communication-device API; otherwise it
     * sets audio mode and speakerphone.
     */
    private var useNewApi = false
    /**
     * Started at construction; async method calls run here one at a time, in the order they were
     * posted.
     */
    private val workerThread = HandlerThread("PcmSoundWorkerThread").also { it.start() }
    private val workerHandler = Handler(workerThread.looper)
    private var audioManager: AudioManager? = null
    /**
     * Runs task on the worker thread and answers on the main looper, since Flutter results are
     * delivered on the platform thread. Catch order matters: IllegalArgumentException and
     * IllegalStateException map to INVALID_ARGUMENT and STATE_ERROR before Exception takes the
     * rest. An early return@executeAsyncTask counts as normal completion and replies true.
     */
    private fun executeAsyncTask(task: () -> Unit, result: MethodChannel.Result) {
      workerHandler.post {
        try {
          task()
          mainThreadHandler.post { result.success(true) }
        } catch (e: IllegalArgumentException) {
          mainThreadHandler.post { result.error("INVALID_ARGUMENT", e.message ?: "Invalid argument", null) }
        } catch (e: IllegalStateException) {
          mainThreadHandler.post { result.error("STATE_ERROR", e.message ?: "Invalid state", null) }
        } catch (e: Exception) {
          mainThreadHandler.post { result.error("ASYNC_ERROR", e.message ?: "Unknown error", null) }
        }
      }
    }
    /**
     * Same threading and error mapping as executeAsyncTask, but replies with the task's return
     * value; source uses this to send routeApplied.
     */
    private fun executeAsyncTaskWithResult(task: () -> Any?, result: MethodChannel.Result) {
      workerHandler.post {
        try {
          val taskResult = task()
          mainThreadHandler.post { result.success(taskResult) }
        } catch (e: IllegalArgumentException) {
          mainThreadHandler.post { result.error("INVALID_ARGUMENT", e.message ?: "Invalid argument", null) }
        } catch (e: IllegalStateException) {
          mainThreadHandler.post { result.error("STATE_ERROR", e.message ?: "Invalid state", null) }
        } catch (e: Exception) {
          mainThreadHandler.post { result.error("ASYNC_ERROR", e.message ?: "Unknown error", null) }
        }
      }
    }
    /**
     * With the new API, reports the communication device's type and name, and isSpeaker is true
     * only when that type equals 2; otherwise it reports speakerphone state and audio mode. A
     * missing device gives type -1 and name "unknown".
     */
    private fun getCurrentAudioRoute(): Map<String, Any> {
      val am = audioManager ?: return mapOf("error" to "AudioManager is null")
      return if (useNewApi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val communicationDevice = am.communicationDevice
        mapOf(
          "deviceType" to (communicationDevice?.type ?: -1),
          "deviceName" to (communicationDevice?.productName?.toString() ?: "unknown"),
          "isSpeaker" to (communicationDevice?.type == 2),
          "apiLevel" to "new"
        )
      } else {
        mapOf(
          "isSpeaker" to am.isSpeakerphoneOn,
          "mode" to am.mode,
          "apiLevel" to "legacy"
        )
      }
    }
    /**
     * Runs on the main looper because the playback loop posts it there; the frame count is read at
     * that moment, so it can differ from the value that triggered the post.
     */
    private fun invokeFeedCallback() {
      val args =  HashMap<String, Any>().apply {
        this["remaining_frames"] = remainingFrames()
      }
      mMethodChannel.invokeMethod("OnFeedSamples", args)
    }
    /**
     * Sums remaining bytes over the queue and divides by bytes per frame: 4 queued chunks of 200
     * bytes in stereo give 800 / 4 = 200 frames. The chunk the loop has already taken is not
     * counted.
     */
    private fun remainingFrames(): Long {
      var frames = 0L
      for (b in mSamples) {
        frames += b.remaining()
      }
      return frames / (mNumChannels * 2)
    }
    /**
     * Cuts buffer into views over the same array without copying: 450 bytes with maxSize 200 give
     * chunks of 200, 200 and 50 at offsets 0, 200 and 400. An empty array gives an empty list.
     */
    private fun split(buffer: ByteArray, maxSize: Int): List<ByteBuffer> {
      val buffers: MutableList<ByteBuffer> = ArrayList()
      var offset = 0
      while (offset < buffer.size) {
        val size = Math.min(buffer.size - offset, maxSize)
        buffers.add(ByteBuffer.wrap(buffer, offset, size))
        offset += size
      }
      return buffers
    }
    init {
      mMethodChannel.setMethodCallHandler(this)
      audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    }
    /**
     * Runs on the playback thread until cleanup sets mShouldCleanup. While paused it polls every
     * 10 ms and does not touch the queue, so queued data waits; while playing, take blocks until
     * feed adds a chunk.
     */
    private fun playbackThreadLoop() {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO)
      while (!mShouldCleanup) {
          if (!playing) {
            SystemClock.sleep(10)
            continue
          }
          val byteBuffer = try {
            mSamples.take()
          } catch (e: InterruptedException) {
            // An interrupt from cleanup lands here. The flag is restored, and the loop condition
            // then sees mShouldCleanup and exits.
            Thread.currentThread().interrupt()
            SystemClock.sleep(5)
            continue
          }
          // Copies the chunk out of its view; reading advances the view's position, so each chunk
          // is consumed once.
          val bytes = ByteArray(byteBuffer.remaining())
          byteBuffer.get(bytes)
          // Write audio data - this will block if AudioTrack is full
          mAudioTrack?.write(bytes, 0, bytes.size)
          if (isDebug) {
            try {
              fileOutStream?.write(bytes, 0, bytes.size)
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }
          // Checked after every write. Once queued frames fall to mFeedThreshold or below, one
          // OnFeedSamples is posted, and the latch blocks more until the next feed. With threshold
          // 8000 in mono, it fires when 16000 bytes or fewer remain.
          if (remainingFrames() <= mFeedThreshold && !mDidInvokeFeedCallback) {
            mDidInvokeFeedCallback = true
            mainThreadHandler.post { invokeFeedCallback() }
          }
      }
      // The track is torn down on this thread after the loop ends, so cleanup's join returns only
      // after release and after mAudioTrack becomes null, letting the next setup build a new
      // track.
      mAudioTrack?.stop()
      mAudioTrack?.flush()
      mAudioTrack?.release()
      mAudioTrack = null
    }
    /**
     * Returns whether the route took effect, plus a description. With the new API, enable picks
     * the first built-in speaker. Disable prefers a wired headset, wired headphones or Bluetooth
     * SCO, and otherwise takes the first device that is not the built-in speaker.
     */
    private fun setAudioRouteToSpeaker(enable: Boolean): Pair<Boolean, String> {
      val am = audioManager ?: return Pair(false, "AudioManager is null")
      return if (useNewApi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        try {
          val availableDevices = am.availableCommunicationDevices
          val targetDevice: AudioDeviceInfo? = if (enable) {
            availableDevices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
          } else {
            availableDevices.firstOrNull {
              it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                      it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                      it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
            } ?: availableDevices.firstOrNull { it.type != AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
          }
          if (targetDevice != null) {
            val success = am.setCommunicationDevice(targetDevice)
            if (success) {
              val currentDevice = am.communicationDevice
              val deviceType = currentDevice?.type ?: -1
              val deviceName = currentDevice?.productName?.toString() ?: "unknown"
              Pair(true, "device_type=$deviceType, device_name=$deviceName")
            } else {
              Pair(false, "setCommunicationDevice returned false")
            }
          } else {
            Pair(false, "No suitable audio device found")
          }
        } catch (e: Exception) {
          Pair(false, "Exception: ${e.message}")
        }
      } else {
        var setMode = if (enable) {
          AudioManager.MODE_IN_COMMUNICATION
        } else {
          AudioManager.MODE_NORMAL
        }
        try {
          am.mode = setMode
          am.isSpeakerphoneOn = enable
          // Waits 50 ms before reading back; success needs both speakerphone state and mode to
          // match what was set.
          SystemClock.sleep(50)
          val actualSpeakerStatus = am.isSpeakerphoneOn
          val actualMode = am.mode
          val expectedMode = if (enable) {
            AudioManager.MODE_IN_COMMUNICATION
          } else {
            AudioManager.MODE_NORMAL
          }
          val success = (actualSpeakerStatus == enable) && (actualMode == expectedMode)
          Pair(success, "speaker=$actualSpeakerStatus, mode=$actualMode")
        } catch (e: Exception) {
          Pair(false, "Exception: ${e.message}")
        }
      }
    }
    /**
     * Stops playback only if a playback thread exists. The flag is set before the interrupt so the
     * loop exits instead of retrying, and join waits until the loop has released the AudioTrack.
     */
    fun cleanup(quitWorker: Boolean = true) {
      playbackThread?.let { thread ->
        mShouldCleanup = true
        thread.interrupt()
        try {
          thread.join()
        } catch (e: InterruptedException) {
          Thread.currentThread().interrupt()
        }
        playbackThread = null
        mDidSetup = false
      }
      // release keeps the worker, which later calls run on; only detaching from the engine quits it.
      if (quitWorker) try {
        workerThread.quitSafely()
      } catch (e: Exception) {
      }
    }
    /**
     * Runs on the platform thread. Only setup, startplay, stopplay, clear and source go to the
     * worker; the rest answer at once. The outer catch sees only exceptions thrown synchronously
     * here, since worker tasks report their own errors.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
      try {
        when (call.method) {
          "setup" -> {
            executeAsyncTask({
              val sampleRate = call.argument<Int>("sample_rate")
              val numChannels = call.argument<Int>("num_channels")
              val source = call.argument<String>("source")
              if (sampleRate == null || numChannels == null) {
                throw IllegalArgumentException("sample_rate and num_channels are required.")
              }
              // Updated even when a track already exists, so a repeated setup replies success
              // without rebuilding the track but changes how remainingFrames counts.
              mNumChannels = numChannels
              if (mAudioTrack != null) {
                return@executeAsyncTask
              }
              // Any channel count other than 2 is played as mono.
              val channelConfig = if (numChannels == 2) {
                AudioFormat.CHANNEL_OUT_STEREO
              } else {
                AudioFormat.CHANNEL_OUT_MONO
              }
              mMinBufferSize = AudioTrack.getMinBufferSize(
                sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT
              )
              // getMinBufferSize reports an unsupported rate or format through these codes instead
              // of throwing, so they become STATE_ERROR here.
              if (mMinBufferSize == AudioTrack.ERROR_BAD_VALUE || mMinBufferSize == AudioTrack.ERROR) {
                throw IllegalStateException("Invalid buffer size.")
              }
              mAudioTrack = AudioTrack.Builder()
                .setAudioAttributes(
                  AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
                )
                .setAudioFormat(
                  AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRate)
                    .setChannelMask(channelConfig)
                    .build()
                )
                .setBufferSizeInBytes(mMinBufferSize)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build()
              // A track that failed to initialize is released and dropped, so a later setup starts
              // again from null.
              if (mAudioTrack == null || mAudioTrack?.state != AudioTrack.STATE_INITIALIZED) {
                mAudioTrack?.release()
                mAudioTrack = null
                throw IllegalStateException("AudioTrack initialization failed.")
              }
              // Queue and latch are reset so nothing from an earlier session plays and the first
              // low-water callback can fire.
              mSamples.clear() // Clear existing samples
              mDidInvokeFeedCallback = false
              mShouldCleanup = false
              // Create a playback thread with maximum priority
              val newPlaybackThread = Thread({
                playbackThreadLoop()
              }, "PCMPlaybackThread")
              newPlaybackThread.priority = Thread.MAX_PRIORITY
              newPlaybackThread.start()
              playbackThread = newPlaybackThread
              if (isDebug) {
                try {
                  val fileName =
                    applicationContext.filesDir.absolutePath + "flutter_pcm_" + System.currentTimeMillis() + ".pcm"
                  fileOutStream = FileOutputStream(fileName)
                } catch (e: Exception) {
                  e.printStackTrace()
                }
              }
              mDidSetup = true
            }, result)
            return
          }
          "feed" -> {
            // Checks run in order: setup, then playing, then buffer, so feeding while stopped is
            // rejected instead of queued.
            if (!mDidSetup) {
              result.error("Setup", "must call setup first", null)
              return
            }
            if (!playing) {
              result.error("play", "must call play first", null)
              return
            }
            val buffer = call.argument<ByteArray>("buffer")
            if (buffer == null || buffer.isEmpty()) {
              result.error("InvalidArguments", "buffer is required and cannot be empty", null)
              return
            }
            // Queues in 200-byte chunks, so the loop writes small pieces and remainingFrames drops
            // in steps no larger than one chunk.
            val smallBuffers = split(buffer, MAX_BYTES_PER_BUFFER)
            for (b in smallBuffers) {
              mSamples.put(b)
            }
            // Re-arms the low-water callback now that new data is queued.
            mDidInvokeFeedCallback = false
            result.success(true)
          }
          "release" -> {
            // Keeps the worker so a later setup can run; the queue stays as it is until setup
            // clears it.
            cleanup(quitWorker = false)
            result.success(true)
          }
          "setFeedThreshold" -> {
            // A missing value restores the default of 8000 frames; any Number is accepted and
            // truncated to Long.
            mFeedThreshold = call.argument<Number>("feed_threshold")?.toLong() ?: 8000L
            result.success(true)
          }
          "setLogLevel" -> {
            result.success(true)
          }
          "setUseNewApi" -> {
            // Affects only later routing calls; a missing value turns the new API off.
            useNewApi = call.argument<Boolean>("use_new_api") ?: false
            result.success(true)
          }
          "startplay" -> {
            // play runs before the flag flips, so the loop starts writing only after the track
            // plays; with no track, playing still becomes true.
            executeAsyncTask({
              mAudioTrack?.play()
              playing = true
            }, result)
          }
          "stopplay" -> {
            executeAsyncTask({
              mAudioTrack?.stop()
              playing = false
            }, result)
          }
          "clear" -> {
            // Like stopplay, but it also empties the queue, so old data does not play on the next
            // startplay.
            executeAsyncTask({
              mAudioTrack?.stop()
              playing = false
              mSamples.clear()
            }, result)
          }
          "source" -> {
            executeAsyncTaskWithResult({
              // Maps 2 to 1 and 3 to 0. Then 0 routes to the speaker, 1 routes away from it and -1
              // resets routing; any other or missing value matches no branch and replies false.
              var source = call.argument<Int>("source")
              if (source == 2) {
                source = 1
              }
              if (source == 3) {
                source = 0
              }
              var routeApplied = false
              if (source == 0) {
                val maxRetries = 3
                // Makes up to three attempts, with 100 ms after each failure except the last; on
                // the legacy path the worst case is 3 × 50 ms inside setAudioRouteToSpeaker plus 2
                // × 100 ms.
                for (retry in 0 until maxRetries) {
                  val (success, _) = setAudioRouteToSpeaker(true)
                  if (success) {
                    routeApplied = true
                    SystemClock.sleep(50)
                    val routeInfo = getCurrentAudioRoute()
                    break
                  } else {
                    if (retry < maxRetries - 1) {
                      SystemClock.sleep(100)
                    }
                  }
                }
                if (!routeApplied) {
                  val finalRouteInfo = getCurrentAudioRoute()
                }
              } else if (source == 1) {
                val maxRetries = 3
                for (retry in 0 until maxRetries) {
                  val (success, _) = setAudioRouteToSpeaker(false)
                  if (success) {
                    routeApplied = true
                    SystemClock.sleep(50)
                    val routeInfo = getCurrentAudioRoute()
                    break
                  } else {
                    if (retry < maxRetries - 1) {
                      SystemClock.sleep(100)
                    }
                  }
                }
                if (!routeApplied) {
                  val finalRouteInfo = getCurrentAudioRoute()
                }
              } else if (source == -1) {
                // On reset, the new API clears the chosen communication device. The legacy path
                // returns to normal mode with speakerphone off and checks both after 50 ms.
                if (useNewApi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                  try {
                    audioManager?.clearCommunicationDevice()
                    routeApplied = true
                  } catch (e: Exception) {
                    routeApplied = false
                  }
                } else {
                  val am = audioManager
                  if (am != null) {
                    am.mode = AudioManager.MODE_NORMAL
                    am.isSpeakerphoneOn = false
                    SystemClock.sleep(50)
                    val actualSpeakerStatus = am.isSpeakerphoneOn
                    val actualMode = am.mode
                    val success = (actualMode == AudioManager.MODE_NORMAL) && !actualSpeakerStatus
                    routeApplied = success
                  } else {
                    routeApplied = false
                  }
                }
                SystemClock.sleep(50)
                val routeInfo = getCurrentAudioRoute()
              }
              // The lambda's last expression is the value sent back through result.success.
              routeApplied
            }, result)
          }
          else -> result.notImplemented()
        }
      } catch (e: Exception) {
        result.error("androidException", e.toString(), e.stackTraceToString())
      }
    }

  /**
   * Outer-class fields shared with the inner class. When isDebug is true, setup opens a .pcm file
   * whose path starts with filesDir's path, and the playback loop appends every written chunk to
   * it.
   */
  private var isDebug = false
  private var fileOutStream: FileOutputStream? = null
}
}
