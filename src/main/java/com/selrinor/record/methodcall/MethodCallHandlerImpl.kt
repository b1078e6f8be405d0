/*
 * Dispatches recorder calls from Dart by recorderId. create, hasPermission and isEncoderSupported
 * need no recorder; every other method looks one up in the map. Each Recorder owns one
 * AudioRecord, one reader thread and two event channels named after its id. start calls stop
 * first, and stop joins the reader thread before it releases AudioRecord and writes the WAV
 * header, so the header sees the final byte count. Any exception becomes a "record" error.
 */
package com.selrinor.record.methodcall

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.selrinor.record.permission.PermissionManager
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.max

/**
 * The recorder's method channel: each recorder, made by `create` under its recorderId, records the
 * microphone through AudioRecord into a file as 16-bit PCM, with a WAV header ("wav") or raw
 * ("pcm16bits"), the encodings AudioRecord gives without a codec, or streams it (`startStream`) as
 * 16-bit PCM events on the recorder's record event channel. Its state event channel gets each new
 * RecordState.
 */
class MethodCallHandlerImpl(
  private val permissionManager: PermissionManager,
  private val messenger: BinaryMessenger,
  context: Context
) : MethodChannel.MethodCallHandler {
  private val recorders = ConcurrentHashMap<String, Recorder>()

  fun dispose() {
    recorders.values.forEach { it.dispose() }
    recorders.clear()
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    val recorderId = call.argument<String>("recorderId")
      ?: return result.error("record", "Call missing mandatory parameter recorderId.", null)
    try {
      when (call.method) {
        "create" -> {
          // The old recorder must be disposed before the new one is built, because its dispose
          // clears the stream handlers on the same channel names. Done afterwards, it would
          // unregister the new recorder's listeners.
          recorders.remove(recorderId)?.dispose()
          recorders[recorderId] = Recorder(messenger, recorderId)
          result.success(null)
        }
        "hasPermission" -> permissionManager.hasPermission(call.argument<Boolean>("request") ?: true) {
          // request defaults to true, so a call without it may prompt the user. In that case the
          // result is answered here only after the user chooses.
          result.success(it)
        }
        "isEncoderSupported" -> result.success(call.argument<String>("encoder") in ENCODERS)
        else -> {
          val recorder = recorders[recorderId]
            ?: return result.error("record", "No recorder $recorderId: create it first.", null)
          // stop answers the file's path, or null for a stream or when nothing was recording.
          // cancel deletes that file and answers null. pause and resume answer null even when they
          // changed nothing.
          when (call.method) {
            "start", "startStream" -> {
              // startStream passes a null path, which makes the recorder stream. start without a
              // path throws, and the catch answers it as an error. The defaults are wav, 44100 Hz
              // and 2 channels.
              recorder.start(
                if (call.method == "startStream") null
                else call.argument<String>("path") ?: throw IllegalArgumentException("path is required."),
                call.argument<String>("encoder") ?: "wav",
                call.argument<Number>("sampleRate")?.toInt() ?: 44100,
                call.argument<Number>("numChannels")?.toInt() ?: 2
              )
              result.success(null)
            }
            "pause" -> result.success(recorder.pause().let { null })
            "resume" -> result.success(recorder.resume().let { null })
            "stop" -> result.success(recorder.stop())
            "cancel" -> result.success(recorder.stop()?.let { File(it).delete(); null })
            "isRecording" -> result.success(recorder.isRecording)
            "isPaused" -> result.success(recorder.paused)
            "getAmplitude" -> result.success(mapOf("current" to recorder.current, "max" to recorder.max))
            "dispose" -> {
              recorders.remove(recorderId)
              recorder.dispose()
              result.success(null)
            }
            else -> result.notImplemented()
          }
        }
      }
    } catch (e: Exception) {
      result.error("record", e.message ?: e.toString(), null)
    }
  }

  /**
   * One recording at a time: a thread reads AudioRecord and appends to the file, or sends each read
   * on the record event channel, until stop.
   */
  private class Recorder(messenger: BinaryMessenger, recorderId: String) {
    /**
     * EventSink calls belong on the main thread, so every event, including chunks from the reader
     * thread, is posted through this handler.
     */
    private val main = Handler(Looper.getMainLooper())
    private val stateChannel = EventChannel(messenger, EVENTS_STATE_CHANNEL + recorderId)
    private val recordChannel = EventChannel(messenger, EVENTS_RECORD_CHANNEL + recorderId)
    private val states = Listener().also { stateChannel.setStreamHandler(it) }
    private val records = Listener().also { recordChannel.setStreamHandler(it) }
    @Volatile var paused = false
    @Volatile var current = SILENCE
    @Volatile var max = SILENCE
    private var record: AudioRecord? = null
    private var thread: Thread? = null
    @Volatile private var stopping = false
    private var path: String? = null
    private var file: RandomAccessFile? = null
    private var wav = false
    /**
     * Counts the bytes written or streamed since start. stop reads it only after join, when the
     * reader's last addition is visible.
     */
    private var dataLength = 0L
    val isRecording get() = thread != null

    /** Records into the file at path, or streams when path is null. */
    fun start(path: String?, encoder: String, sampleRate: Int, numChannels: Int) {
      // The encoder is checked before stop, so an unsupported encoder leaves the current recording
      // running.
      if (encoder !in ENCODERS) {
        throw IllegalArgumentException("Unsupported encoder: $encoder (AudioRecord gives wav and pcm16bits).")
      }
      stop()
      val channelMask = if (numChannels == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
      // getMinBufferSize answers a negative error code for parameters the device can't record.
      val minSize = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT)
      if (minSize <= 0) {
        throw IllegalArgumentException("Unsupported sample rate or channels: $sampleRate, $numChannels.")
      }
      val record = AudioRecord(
        MediaRecorder.AudioSource.MIC, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, minSize * 2
      )
      if (record.state != AudioRecord.STATE_INITIALIZED) {
        record.release()
        throw IllegalStateException("AudioRecord could not be initialized.")
      }
      val file = path?.let { RandomAccessFile(it, "rw") }
      file?.setLength(0)
      wav = encoder == "wav" && file != null
      if (wav) {
        // Reserves the 44 header bytes; stop overwrites them once the data length is known.
        file?.write(ByteArray(44))
      }
      this.record = record
      this.file = file
      this.path = path
      dataLength = 0
      paused = false
      stopping = false
      current = SILENCE
      max = SILENCE
      record.startRecording()
      state(RecordState.RECORD)
      // Reads of about 50 ms of audio.
      val buffer = ByteArray(max(minSize, sampleRate / 20 * record.channelCount * 2) and 1.inv())
      thread = Thread({
        val reader = Thread.currentThread()
        while (!stopping) {
          if (paused) {
            Thread.sleep(10)
            continue
          }
          val read = record.read(buffer, 0, buffer.size)
          if (read > 0 && !paused) {
            if (file != null) {
              file.write(buffer, 0, read)
            } else {
              // Reads posted before stop reach no listener after it.
              val chunk = buffer.copyOf(read)
              main.post { if (thread === reader) records.sink?.success(chunk) }
            }
            dataLength += read
            level(buffer, read)
          }
        }
      }, "RecordThread").also { it.start() }
    }

    fun pause() {
      if (isRecording && !paused) {
        paused = true
        record?.stop()
        state(RecordState.PAUSE)
      }
    }

    /**
     * startRecording comes before paused is cleared, so the reader never reads a stopped
     * AudioRecord when it resumes.
     */
    fun resume() {
      if (isRecording && paused) {
        record?.startRecording()
        paused = false
        state(RecordState.RECORD)
      }
    }

    /** Ends the recording, completing the WAV header; answers the file's path, or null if none. */
    fun stop(): String? {
      val thread = thread ?: return null
      stopping = true
      // Waits for the loop's last write, so the file is complete and dataLength is final before
      // the header is written and AudioRecord is released.
      thread.join()
      this.thread = null
      val record = record!!
      val file = file
      record.stop()
      record.release()
      if (wav) {
        file!!.seek(0)
        file.write(wavHeader(record.sampleRate, record.channelCount, dataLength))
      }
      file?.close()
      this.record = null
      this.file = null
      paused = false
      state(RecordState.STOP)
      return path
    }

    /** Stops, then ends both event channels' streams. */
    fun dispose() {
      stop()
      stateChannel.setStreamHandler(null)
      recordChannel.setStreamHandler(null)
      // Posted on the same handler after stop's STOP event, so Dart sees STOP before the streams
      // end.
      main.post {
        states.sink?.endOfStream()
        records.sink?.endOfStream()
      }
    }

    /**
     * Sends the ordinal, so the enum order must match Dart's: PAUSE is 0, RECORD is 1 and STOP is
     * 2.
     */
    private fun state(state: RecordState) {
      main.post { states.sink?.success(state.ordinal) }
    }

    /** The peak of the last read in dBFS, and the highest since start. */
    private fun level(buffer: ByteArray, length: Int) {
      var peak = 0
      for (i in 0 until length - 1 step 2) {
        // Samples are little-endian: the low byte is masked to 0..255 and the high byte keeps its
        // sign. Bytes 0x00, 0x80 give -32768, so a peak of 32768 reads 0 dBFS, and a peak of 3277
        // reads about -20.
        peak = max(peak, abs((buffer[i].toInt() and 0xff) or (buffer[i + 1].toInt() shl 8)))
      }
      // An all-zero read reports SILENCE instead of log10(0), which is negative infinity.
      current = if (peak == 0) SILENCE else 20 * log10(peak / 32768.0)
      max = max(max, current)
    }

    /**
     * Builds the 44-byte PCM WAV header: RIFF size is 36 plus the data length, the fmt chunk is 16
     * bytes with format 1, byte rate is rate × channels × 2, block align is channels × 2, and
     * samples are 16 bits. For 44100 Hz stereo, byte rate is 176400 and block align is 4.
     */
    private fun wavHeader(sampleRate: Int, channels: Int, dataLength: Long): ByteArray =
      ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt((36 + dataLength).toInt()).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(channels.toShort()).putInt(sampleRate)
        .putInt(sampleRate * channels * 2).putShort((channels * 2).toShort()).putShort(16)
        .put("data".toByteArray()).putInt(dataLength.toInt())
        .array()
  }

  /** The Dart package's RecordState, sent as its index. */
  private enum class RecordState { PAUSE, RECORD, STOP }

  /** Holds the sink of the event channel's listener while Dart listens. */
  private class Listener : EventChannel.StreamHandler {
    @Volatile var sink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
      sink = events
    }

    override fun onCancel(arguments: Any?) {
      sink = null
    }
  }

  private companion object {
    const val EVENTS_STATE_CHANNEL = "com.selrinor.record/events/"
    const val EVENTS_RECORD_CHANNEL = "com.selrinor.record/eventsRecord/"
    val ENCODERS = setOf("wav", "pcm16bits")
    /**
     * This sits below the quietest nonzero 16-bit level, which is 20 × log10(1/32768) ≈ -90.3
     * dBFS.
     */
    const val SILENCE = -160.0
  }
}
