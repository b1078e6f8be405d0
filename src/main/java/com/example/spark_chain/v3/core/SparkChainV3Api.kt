// The pigeon messages of the SparkChain V3 APIs (Dart side: the spark_chain package), on the
// channels "dev.flutter.pigeon.spark_chain.<Api>.<method>".
@file:Suppress("UNCHECKED_CAST")

package com.example.spark_chain.v3.core

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Every channel name is this prefix, a dot, then "Api.method", as both setUpMethod and sendToDart
 * build it. The host method registered as "AsrHostApi.start" therefore listens on
 * dev.flutter.pigeon.spark_chain.AsrHostApi.start, and the Dart side must use the same string.
 */
private const val PREFIX = "dev.flutter.pigeon.spark_chain"

/** On the channel, an error travels as the list [code, message, details]. */
class FlutterError(
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()

/**
 * Converts a throwable raised by a host method into the three-element error list sent as the
 * reply. A FlutterError keeps its own code, message and details. Anything else is reported with
 * its simple class name as code, its toString as message, and its cause plus full stack trace as
 * details, so an IllegalStateException reaches Dart with code "IllegalStateException".
 */
private fun wrapError(exception: Throwable): List<Any?> {
  return if (exception is FlutterError) {
    listOf(exception.code, exception.message, exception.details)
  } else {
    listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
  }
}

/**
 * Used by sendToDart when the reply is not a list, which is how a message that no Dart handler
 * answered arrives; its details are an empty string, not null.
 */
private fun createConnectionError(channelName: String): FlutterError {
  return FlutterError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}

/** ASR settings: language ("en_us"), accent, end-of-speech silence in ms, audio format ("raw" or "opus-wb"). */
data class AsrConfig(
  val language: String,
  val accent: String,
  val eos: Long,
  val audioFormat: String
) {
  /**
   * The list order is the wire order. fromList reads the same indices, so moving or inserting a
   * field shifts every index after it, and both sides must change together.
   */
  fun toList(): List<Any?> = listOf(language, accent, eos, audioFormat)

  companion object {
    // Each index is cast to the field's type, so a list that is too short or holds another type
    // throws while the message is being decoded.
    fun fromList(pigeonVar_list: List<Any?>): AsrConfig {
      return AsrConfig(pigeonVar_list[0] as String, pigeonVar_list[1] as String, pigeonVar_list[2] as Long,
        pigeonVar_list[3] as String)
    }
  }
}

/** One chunk of audio written to an ASR or RTASR instance. */
data class AudioData(val data: ByteArray) {
  /**
   * The one field is still wrapped in a list, so the codec writes this class like every other data
   * class: a type tag followed by a list.
   */
  fun toList(): List<Any?> = listOf(data)

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AudioData = AudioData(pigeonVar_list[0] as ByteArray)
  }
}

/**
 * One recognition update sent to Dart: instanceId tells Dart which instance it belongs to, and
 * errorMessage, nullable and last, is read at index 4.
 */
data class AsrResult(
  val instanceId: String,
  val status: Long,
  val value: String,
  val isFinal: Boolean,
  val errorMessage: String? = null
) {
  fun toList(): List<Any?> = listOf(instanceId, status, value, isFinal, errorMessage)

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AsrResult {
      return AsrResult(pigeonVar_list[0] as String, pigeonVar_list[1] as Long, pigeonVar_list[2] as String,
        pigeonVar_list[3] as Boolean, pigeonVar_list[4] as String?)
    }
  }
}

/** TTS settings: speed, pitch and volume go from 0 to 100; enableDecode turns opus-wb audio into PCM. */
data class TtsConfig(
  val voice: String,
  val audioFormat: String,
  val speed: Long,
  val pitch: Long,
  val volume: Long,
  val text: String,
  val tag: String,
  val enableDecode: Boolean
) {
  /**
   * Eight fields in this order; enableDecode is last, at index 7, and fromList must read them at
   * the same positions.
   */
  fun toList(): List<Any?> = listOf(voice, audioFormat, speed, pitch, volume, text, tag, enableDecode)

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): TtsConfig {
      return TtsConfig(pigeonVar_list[0] as String, pigeonVar_list[1] as String, pigeonVar_list[2] as Long,
        pigeonVar_list[3] as Long, pigeonVar_list[4] as Long, pigeonVar_list[5] as String,
        pigeonVar_list[6] as String, pigeonVar_list[7] as Boolean)
    }
  }
}

/**
 * Audio bytes for instanceId travel as data at index 2, between status and isCompleted.
 */
data class TtsResult(
  val instanceId: String,
  val status: Long,
  val data: ByteArray,
  val isCompleted: Boolean,
  val errorMessage: String? = null
) {
  fun toList(): List<Any?> = listOf(instanceId, status, data, isCompleted, errorMessage)

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): TtsResult {
      return TtsResult(pigeonVar_list[0] as String, pigeonVar_list[1] as Long, pigeonVar_list[2] as ByteArray,
        pigeonVar_list[3] as Boolean, pigeonVar_list[4] as String?)
    }
  }
}

/**
 * userInfo is optional and read at index 3 as nullable, so a Dart null comes through as null.
 */
data class TranslateConfig(
  val fromLanguage: String,
  val toLanguage: String,
  val text: String,
  val userInfo: String? = null
) {
  fun toList(): List<Any?> = listOf(fromLanguage, toLanguage, text, userInfo)

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): TranslateConfig {
      return TranslateConfig(pigeonVar_list[0] as String, pigeonVar_list[1] as String, pigeonVar_list[2] as String,
        pigeonVar_list[3] as String?)
    }
  }
}

/**
 * The translated text travels as dst; userInfo is nullable like the config's, at the same index 3.
 */
data class TranslateResult(
  val instanceId: String,
  val status: Long,
  val dst: String,
  val userInfo: String? = null
) {
  fun toList(): List<Any?> = listOf(instanceId, status, dst, userInfo)

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): TranslateResult {
      return TranslateResult(pigeonVar_list[0] as String, pigeonVar_list[1] as Long, pigeonVar_list[2] as String,
        pigeonVar_list[3] as String?)
    }
  }
}

/** Real-time ASR settings: language heard ("en"), optional translation target, audio format ("raw" or "opus-wb"). */
data class RtAsrConfig(
  val language: String,
  val targetLanguage: String? = null,
  val audioFormat: String
) {
  /**
   * targetLanguage is nullable and sits between language and audioFormat, at index 1.
   */
  fun toList(): List<Any?> = listOf(language, targetLanguage, audioFormat)

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): RtAsrConfig {
      return RtAsrConfig(pigeonVar_list[0] as String, pigeonVar_list[1] as String?, pigeonVar_list[2] as String)
    }
  }
}

/**
 * Built by RtAsrHandler. translation sits at index 3, before isFinal, and is null when no
 * translation text came back.
 */
data class RtAsrResult(
  val instanceId: String,
  val status: Long,
  val text: String,
  val translation: String? = null,
  val isFinal: Boolean,
  val errorMessage: String? = null
) {
  fun toList(): List<Any?> = listOf(instanceId, status, text, translation, isFinal, errorMessage)

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): RtAsrResult {
      return RtAsrResult(pigeonVar_list[0] as String, pigeonVar_list[1] as Long, pigeonVar_list[2] as String,
        pigeonVar_list[3] as String?, pigeonVar_list[4] as Boolean, pigeonVar_list[5] as String?)
    }
  }
}

/** The data classes travel as custom types 129..137, each as the list of its fields. */
private open class SparkChainPigeonCodec : StandardMessageCodec() {
  /**
   * Tags 129 to 137 are this codec's own types. For each, the value after the tag is a standard
   * list that fromList turns back into the data class; any other tag goes to the standard codec.
   */
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    // Evaluated only inside a matching branch, so the nested list is read from the buffer once,
    // and only for a custom tag.
    val fields = { readValue(buffer) as List<Any?> }
    // The byte is masked to 0..255 because Byte is signed and these tags are above 127; without
    // the mask, 129 would read as -127 and match no branch.
    return when (type.toInt() and 0xff) {
      129 -> AsrConfig.fromList(fields())
      130 -> AudioData.fromList(fields())
      131 -> AsrResult.fromList(fields())
      132 -> TtsConfig.fromList(fields())
      133 -> TtsResult.fromList(fields())
      134 -> TranslateConfig.fromList(fields())
      135 -> TranslateResult.fromList(fields())
      136 -> RtAsrConfig.fromList(fields())
      137 -> RtAsrResult.fromList(fields())
      else -> super.readValueOfType(type, buffer)
    }
  }

  /**
   * Writes a custom value as its tag byte followed by its field list; values of any other type
   * return early through the standard codec.
   */
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    val (type, fields) = when (value) {
      is AsrConfig -> 129 to value.toList()
      is AudioData -> 130 to value.toList()
      is AsrResult -> 131 to value.toList()
      is TtsConfig -> 132 to value.toList()
      is TtsResult -> 133 to value.toList()
      is TranslateConfig -> 134 to value.toList()
      is TranslateResult -> 135 to value.toList()
      is RtAsrConfig -> 136 to value.toList()
      is RtAsrResult -> 137 to value.toList()
      else -> return super.writeValue(stream, value)
    }
    stream.write(type)
    // The field list goes back through this same method, so it is written with the standard list
    // encoding and each element is encoded in turn.
    writeValue(stream, fields)
  }
}

/**
 * One codec instance, made on first use and shared by every channel in this file.
 */
private val pigeonCodec: MessageCodec<Any?> by lazy { SparkChainPigeonCodec() }

/**
 * Registers one host method: its arguments reach call, and the reply is [null] on success or the
 * error list. A null api removes the handler.
 */
private fun setUpMethod(messenger: BinaryMessenger, api: Any?, name: String, call: (List<Any?>) -> Unit) {
  // The channel object is not kept. Registering a handler, or null, on the same name replaces
  // whatever was registered there before.
  val channel = BasicMessageChannel<Any?>(messenger, "$PREFIX.$name", pigeonCodec)
  if (api != null) {
    channel.setMessageHandler { message, reply ->
      val args = message as List<Any?>? ?: emptyList()
      // The method runs synchronously on the thread that delivers the message. Returning normally
      // replies [null], while any throwable, including a failed argument cast, replies with the
      // error list.
      val wrapped: List<Any?> = try {
        call(args)
        listOf(null)
      } catch (exception: Throwable) {
        wrapError(exception)
      }
      reply.reply(wrapped)
    }
  } else {
    channel.setMessageHandler(null)
  }
}

/** Sends one Flutter API message; a reply that is no list means no Dart handler answered. */
private fun sendToDart(messenger: BinaryMessenger, name: String, args: List<Any?>, callback: (Result<Unit>) -> Unit) {
  val channelName = "$PREFIX.$name"
  // A new channel object is built for every send; only the channel name ties it to the Dart
  // handler.
  BasicMessageChannel<Any?>(messenger, channelName, pigeonCodec).send(args) {
    if (it is List<*>) {
      // A success reply is [null], one element. An error reply is [code, message, details], so
      // more than one element means failure, and its first three entries become the FlutterError.
      if (it.size > 1) {
        callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2] as String?)))
      } else {
        callback(Result.success(Unit))
      }
    } else {
      callback(Result.failure(createConnectionError(channelName)))
    }
  }
}

interface SparkChainSDKHostApi {
  fun initialize(uid: String)
  fun dispose()

  companion object {
    /** Sets up an instance of `SparkChainSDKHostApi` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: SparkChainSDKHostApi?) {
      // api!! cannot fail here, because setUpMethod installs the lambda only when api is non-null.
      setUpMethod(binaryMessenger, api, "SparkChainSDKHostApi.initialize") { api!!.initialize(it[0] as String) }
      setUpMethod(binaryMessenger, api, "SparkChainSDKHostApi.dispose") { api!!.dispose() }
    }
  }
}

interface AsrHostApi {
  fun initialize(instanceId: String)
  fun start(instanceId: String, config: AsrConfig)
  fun stop(instanceId: String)
  fun write(instanceId: String, audioData: AudioData)
  fun commit(instanceId: String)
  fun dispose(instanceId: String)

  companion object {
    /** Sets up an instance of `AsrHostApi` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: AsrHostApi?) {
      setUpMethod(binaryMessenger, api, "AsrHostApi.initialize") { api!!.initialize(it[0] as String) }
      // Arguments arrive in Dart's call order: index 0 is the instanceId and index 1 the config or
      // audio, already turned into a data class by the codec.
      setUpMethod(binaryMessenger, api, "AsrHostApi.start") { api!!.start(it[0] as String, it[1] as AsrConfig) }
      setUpMethod(binaryMessenger, api, "AsrHostApi.stop") { api!!.stop(it[0] as String) }
      setUpMethod(binaryMessenger, api, "AsrHostApi.write") { api!!.write(it[0] as String, it[1] as AudioData) }
      setUpMethod(binaryMessenger, api, "AsrHostApi.commit") { api!!.commit(it[0] as String) }
      setUpMethod(binaryMessenger, api, "AsrHostApi.dispose") { api!!.dispose(it[0] as String) }
    }
  }
}

interface TtsHostApi {
  fun initialize(instanceId: String)
  fun start(instanceId: String, config: TtsConfig)
  fun stop(instanceId: String)
  fun dispose(instanceId: String)

  companion object {
    /** Sets up an instance of `TtsHostApi` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: TtsHostApi?) {
      setUpMethod(binaryMessenger, api, "TtsHostApi.initialize") { api!!.initialize(it[0] as String) }
      setUpMethod(binaryMessenger, api, "TtsHostApi.start") { api!!.start(it[0] as String, it[1] as TtsConfig) }
      setUpMethod(binaryMessenger, api, "TtsHostApi.stop") { api!!.stop(it[0] as String) }
      setUpMethod(binaryMessenger, api, "TtsHostApi.dispose") { api!!.dispose(it[0] as String) }
    }
  }
}

interface TranslateHostApi {
  fun initialize(instanceId: String)
  fun translate(instanceId: String, config: TranslateConfig)
  fun dispose(instanceId: String)

  companion object {
    /** Sets up an instance of `TranslateHostApi` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: TranslateHostApi?) {
      setUpMethod(binaryMessenger, api, "TranslateHostApi.initialize") { api!!.initialize(it[0] as String) }
      setUpMethod(binaryMessenger, api, "TranslateHostApi.translate") {
        api!!.translate(it[0] as String, it[1] as TranslateConfig)
      }
      setUpMethod(binaryMessenger, api, "TranslateHostApi.dispose") { api!!.dispose(it[0] as String) }
    }
  }
}

interface RtAsrHostApi {
  fun initialize(instanceId: String)
  fun start(instanceId: String, config: RtAsrConfig)
  fun write(instanceId: String, audioData: AudioData)
  fun commit(instanceId: String)
  fun stop(instanceId: String)
  fun dispose(instanceId: String)

  companion object {
    /** Sets up an instance of `RtAsrHostApi` to handle messages through the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: RtAsrHostApi?) {
      setUpMethod(binaryMessenger, api, "RtAsrHostApi.initialize") { api!!.initialize(it[0] as String) }
      setUpMethod(binaryMessenger, api, "RtAsrHostApi.start") { api!!.start(it[0] as String, it[1] as RtAsrConfig) }
      setUpMethod(binaryMessenger, api, "RtAsrHostApi.write") { api!!.write(it[0] as String, it[1] as AudioData) }
      setUpMethod(binaryMessenger, api, "RtAsrHostApi.commit") { api!!.commit(it[0] as String) }
      setUpMethod(binaryMessenger, api, "RtAsrHostApi.stop") { api!!.stop(it[0] as String) }
      setUpMethod(binaryMessenger, api, "RtAsrHostApi.dispose") { api!!.dispose(it[0] as String) }
    }
  }
}

/**
 * Each onResult sends a one-element list holding the result object, which the codec tags as its
 * custom type. onError sends the instanceId and message as two plain strings.
 */
class AsrFlutterApi(private val binaryMessenger: BinaryMessenger) {
  fun onResult(resultArg: AsrResult, callback: (Result<Unit>) -> Unit) =
    sendToDart(binaryMessenger, "AsrFlutterApi.onResult", listOf(resultArg), callback)

  fun onError(instanceIdArg: String, errorArg: String, callback: (Result<Unit>) -> Unit) =
    sendToDart(binaryMessenger, "AsrFlutterApi.onError", listOf(instanceIdArg, errorArg), callback)
}

class TtsFlutterApi(private val binaryMessenger: BinaryMessenger) {
  fun onResult(resultArg: TtsResult, callback: (Result<Unit>) -> Unit) =
    sendToDart(binaryMessenger, "TtsFlutterApi.onResult", listOf(resultArg), callback)

  fun onError(instanceIdArg: String, errorArg: String, callback: (Result<Unit>) -> Unit) =
    sendToDart(binaryMessenger, "TtsFlutterApi.onError", listOf(instanceIdArg, errorArg), callback)
}

class TranslateFlutterApi(private val binaryMessenger: BinaryMessenger) {
  fun onResult(resultArg: TranslateResult, callback: (Result<Unit>) -> Unit) =
    sendToDart(binaryMessenger, "TranslateFlutterApi.onResult", listOf(resultArg), callback)

  fun onError(instanceIdArg: String, errorArg: String, callback: (Result<Unit>) -> Unit) =
    sendToDart(binaryMessenger, "TranslateFlutterApi.onError", listOf(instanceIdArg, errorArg), callback)
}

/**
 * RtAsrHandler passes an empty callback to both methods, so a failed send, including one with no
 * Dart handler, is dropped there.
 */
class RtAsrFlutterApi(private val binaryMessenger: BinaryMessenger) {
  fun onResult(resultArg: RtAsrResult, callback: (Result<Unit>) -> Unit) =
    sendToDart(binaryMessenger, "RtAsrFlutterApi.onResult", listOf(resultArg), callback)

  fun onError(instanceIdArg: String, errorArg: String, callback: (Result<Unit>) -> Unit) =
    sendToDart(binaryMessenger, "RtAsrFlutterApi.onError", listOf(instanceIdArg, errorArg), callback)
}
