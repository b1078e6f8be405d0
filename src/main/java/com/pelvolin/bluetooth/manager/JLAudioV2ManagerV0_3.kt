/*
 * Runs one decoder and one encoder for one data source during AI translation, both JLAudioV2Codec
 * instances. startJLAV2DeEnCode gives both codecs the same CodecParam and attaches a stream
 * callback to each, and writeDecodeData and writeEncodeData then push bytes into them. Decoded
 * output is grouped into batches for the decode listener. Encoded output is collected and sent as
 * a TranslationResult once no new data has arrived for 256 ms. Both callbacks drop output unless
 * translationApi.isWorking is true and their own running flag has been set by onStart, and
 * stopJLAV2DeEnCode clears that state and releases both codecs.
 */
package com.pelvolin.bluetooth.manager

import android.os.Handler
import android.os.HandlerThread
import com.jieli.bluetooth.bean.translation.AudioData
import com.jieli.bluetooth.bean.translation.TranslationResult
import com.jieli.bluetooth.interfaces.rcsp.translation.AITranslationCallback
import com.jieli.bluetooth.interfaces.rcsp.translation.IAITranslationApi
import com.jieli.bluetooth.utils.JL_Log
import com.jieli.jl_audio_decode.exceptions.OpusException
import com.jieli.lib.audio.v2.JLAudioV2Codec
import com.jieli.lib.audio.v2.callback.OnStreamStateCallback
import com.jieli.lib.audio.v2.model.CodecParam
import java.io.ByteArrayOutputStream
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue

class JLAudioV2ManagerV0_3(private val dataSource: Int) {

    private val tag: String

    /**
     * JLD解码工具类_AI翻译0x2
     */
    private var jlaV2Decode: JLAudioV2Codec? = null

    /**
     * JLA编码工具类_AI翻译0x2
     */
    private var jlaV2Encode: JLAudioV2Codec? = null

    private var onJlaV2DeCodeStreamStateCallback: OnJlaV2DeCodeStreamStateCallback? = null
    private var onJlaV2EnCodeStreamStateCallback: OnJlaV2EnCodeStreamStateCallback? = null

    init {
        // Falls back to a fixed name when simpleName is null. The data source is added so that
        // logs from several instances can be told apart.
        val tag = AITranslationImpl::class.simpleName ?: "JLAudioV2Helper"
        this.tag = "$tag-dataSource:$dataSource"
    }

    /**
     * 是否正在解码状态
     */
    fun isDecoding(): Boolean {
        // Returns false when the decoder was never created or has been released by
        // stopJLAV2DeEnCode.
        return jlaV2Decode?.isDecoding ?: false
    }

    /**
     * 是否正在编码状态
     */
    fun isEncoding(): Boolean {
        return jlaV2Encode?.isEncoding ?: false
    }

    /**
     * 开启AIV2翻译功能JLAV2编码解码传输用
     */
    fun startJLAV2DeEnCode(
        translationApi: IAITranslationApi, callback: AITranslationCallback?,
        decodeStreamCallbackListener: AITranslationImpl.OnDecodeStreamCallbackListener?,
        audioStreamHandlerThread: HandlerThread, getTranslationId: () -> Long
    ) {
        // The same CodecParam object is passed to both the decoder and the encoder, so a change
        // here affects both directions.
        val codecParam = CodecParam()
        codecParam.bitRate = 16000L
        codecParam.setFrameLenIdx(11)
        // An existing decoder is reused, but a new callback is attached on every call. If the
        // constructor throws, jlaV2Decode stays null, and the safe calls skip both starting the
        // stream and later writes.
        if (null == jlaV2Decode) {
            try {
                jlaV2Decode = JLAudioV2Codec()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
        onJlaV2DeCodeStreamStateCallback = OnJlaV2DeCodeStreamStateCallback(
            dataSource, translationApi, tag = tag, callback = callback,
            decodeStreamCallbackListener = decodeStreamCallbackListener,
            getTranslationId = getTranslationId
        )
        jlaV2Decode?.startDecodeStream(codecParam, onJlaV2DeCodeStreamStateCallback)
        // Same lazy creation as the decoder, but only OpusException is caught here.
        if (null == jlaV2Encode) {
            try {
                jlaV2Encode = JLAudioV2Codec()
            } catch (e: OpusException) {
                e.printStackTrace()
            }
        }
        // getTranslationId is passed as a function, so each result reads the id that is current
        // when it is emitted, not the id at start.
        onJlaV2EnCodeStreamStateCallback = OnJlaV2EnCodeStreamStateCallback(
            audioStreamHandlerThread, dataSource, translationApi, tag = tag,
            callback = callback, getTranslationId = getTranslationId
        )
        jlaV2Encode?.startEncodeStream(codecParam, onJlaV2EnCodeStreamStateCallback)
    }

    fun stopJLAV2DeEnCode() {
        JL_Log.e(tag, "exitTranslateMode退出走到了", "stopJLAV2DeEnCode$dataSource")
        // The callbacks are cleared before the codecs are released, so their running flags are
        // already false and any output produced during release is dropped. Nulling the fields
        // makes the next start build new codecs.
        onJlaV2DeCodeStreamStateCallback?.clear()
        onJlaV2EnCodeStreamStateCallback?.clear()
        jlaV2Decode?.release()
        jlaV2Decode = null
        jlaV2Encode?.release()
        jlaV2Encode = null
    }

    /**
     * 写入解码数据
     */
    fun writeDecodeData(audioData: ByteArray) {
        jlaV2Decode?.writeDecodeData(audioData)
    }

    /**
     * 写入编码数据
     */
    fun writeEncodeData(pcmData: ByteArray) {
        jlaV2Encode?.writeEncodeData(pcmData)
    }

    /**
     * These are no-op defaults, so each subclass overrides only the events it handles.
     */
    open class OnSimpleStreamStateCallback : OnStreamStateCallback {
        override fun onStart() {}

        override fun onStop(reason: String?) {}

        override fun onError(code: Int, msg: String?) {}

        override fun onStreamData(data: ByteArray?) {}
    }

    class OnJlaV2DeCodeStreamStateCallback(
        val dataSource: Int?, val translationApi: IAITranslationApi,
        val tag: String = "OnSimpleDeCodeStreamStateCallback",
        val callback: AITranslationCallback?,
        val decodeStreamCallbackListener: AITranslationImpl.OnDecodeStreamCallbackListener?,
        val getTranslationId: () -> Long
    ) : OnSimpleStreamStateCallback() {

        /**
         * Becomes true only in onStart, and clear and onStop set it back to false. Stream data is
         * ignored while it is false.
         */
        private var isDecodeRunning = false
        /**
         * Number of chunks to collect before one combined block is handed to the listener.
         */
        private var dataCacheSize = 4
        private val audioDataArray = Collections.synchronizedList(
            mutableListOf<ByteArray>()
        )

        fun clear() {
            this.isDecodeRunning = false
            this.audioDataArray.clear()
        }

        /**
         * The error is reported to the callback only while translation is working, and a null
         * message is passed on as an empty string.
         */
        override fun onError(code: Int, message: String?) {
            JL_Log.e(
                tag, "exitTranslateMode退出走到了${dataSource}",
                code.toString() + ", message : " + message
            )
            JL_Log.w(tag, "startTranslating", "Failed to decode data. code : $code, message : $message")
            if (translationApi.isWorking) {
                JL_Log.e(tag, "exitTranslateMode退出走到了${dataSource}", "2222222")
                callback?.onTranslateError(getTranslationId(), code, message ?: "")
            }
        }

        override fun onStart() {
            this.isDecodeRunning = true
            super.onStart()
        }

        override fun onStop(reason: String?) {
            super.onStop(reason)
            clear()
            JL_Log.e(
                tag, "exitTranslateMode退出走到了${dataSource}", "解码停止了"
            )
        }

        /**
         * Worked example with chunks of 320 bytes: chunks 1 to 4 are only cached. Chunk 5 causes
         * chunks 1 to 4 to be joined into 1280 bytes and delivered, and chunk 5 then starts the
         * next batch. Whatever chunks are still cached when the stream stops are discarded by
         * clear.
         */
        override fun onStreamData(data: ByteArray?) {
            // 工作中且正在解码中
            if (translationApi.isWorking && isDecodeRunning) synchronized(audioDataArray) {
                if (data == null) return
                if (audioDataArray.size < dataCacheSize) {
                    audioDataArray.add(data)
                    return
                }
                // The total length is computed first, so the output array is allocated once and
                // then filled by arraycopy in arrival order.
                var size = 0
                audioDataArray.forEach { byteArray ->
                    size += byteArray.size
                }
                val decodeData = ByteArray(size)
                var destPos = 0
                audioDataArray.forEach { byteArray ->
                    System.arraycopy(byteArray, 0, decodeData, destPos, byteArray.size)
                    destPos += byteArray.size
                }
                decodeStreamCallbackListener?.onDecodedDataReceived(decodeData, dataSource)
                JL_Log.d(tag, "onDecodeStream", "data size : $destPos")
                audioDataArray.clear()
                audioDataArray.add(data)
            }
        }
    }

    class OnJlaV2EnCodeStreamStateCallback(
        val audioHandlerThread: HandlerThread,
        val dataSource: Int, val translationApi: IAITranslationApi,
        val tag: String = "OnJlaV2EnCodeStreamStateCallback",
        val callback: AITranslationCallback?,
        val getTranslationId: () -> Long
    ) : OnSimpleStreamStateCallback() {

        companion object {
            /**
             * Drains the queue in FIFO order into one byte array. Nothing is reported when the
             * queue is empty, for example after clear.
             */
            private fun flushCache(callback: OnJlaV2EnCodeStreamStateCallback) {
                JL_Log.d(callback.tag, "slcOnStreamData", "执行了延迟数据")
                val buffer = ByteArrayOutputStream()
                while (true) {
                   val byteArray = callback.dataCache.poll() ?: break
                    buffer.write(byteArray)
                }
                if (buffer.size() != 0) {
                    callback.callback?.onTranslateResult(
                        callback.getJLAV2TranslationResult(
                            callback.dataSource,
                            buffer.toByteArray()
                        )
                    )
                }
                buffer.close()
            }
        }

        private var isEncodeRunning = false
        /**
         * The queue is unbounded, so put does not wait for space. It can only throw if the thread
         * is interrupted.
         */
        private val dataCache = LinkedBlockingQueue<ByteArray>()
        /**
         * Delayed flushes run on the looper of the given thread, not on the codec's callback
         * thread.
         */
        private val audioHandler = Handler(audioHandlerThread.looper)

        /**
         * Tags the bytes as AUDIO_TYPE_JLA_V2 audio for this data source, under the id that is
         * current at flush time.
         */
        private fun getJLAV2TranslationResult(dataSource: Int, jlaV2Data: ByteArray): TranslationResult {
            return TranslationResult()
                .setId(getTranslationId())
                .setTranslationTTSData(
                    AudioData(
                        dataSource,
                        AITranslationImpl.AUDIO_TYPE_JLA_V2,
                        jlaV2Data
                    )
                )
        }

        fun clear() {
            this.isEncodeRunning = false
            this.dataCache.clear()
            // Removes any pending flush, so no result is emitted after the stream stops.
            this.audioHandler.removeCallbacksAndMessages(null)
        }

        override fun onStart() {
            this.isEncodeRunning = true
            super.onStart()
        }

        override fun onStop(reason: String?) {
            super.onStop(reason)
            clear()
            JL_Log.e(
                tag, "exitTranslateMode退出走到了${dataSource}", "编码停止了"
            )
        }

        /**
         * Acts as a debounce. Each chunk cancels the pending flush and schedules a new one 256 ms
         * later. Chunks arriving at 0, 100 and 200 ms give a single result at about 456 ms that
         * holds all three chunks joined together.
         */
        override fun onStreamData(jlaV2Data: ByteArray?) {
            if (jlaV2Data == null) return
            // 工作中且正在编码中
            if (translationApi.isWorking && isEncodeRunning) {
                try {
                    dataCache.put(jlaV2Data)
                    // 延迟数据
                    audioHandler.removeCallbacksAndMessages(null)
                    audioHandler.postDelayed({
                        flushCache(this)
                    }, 256L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

}
