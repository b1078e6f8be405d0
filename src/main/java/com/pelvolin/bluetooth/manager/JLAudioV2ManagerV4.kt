/*
 * Wraps one codec instance that both decodes incoming device audio and encodes outgoing PCM for
 * one data source, and hands the results to translation callbacks. startJLAV2DeEnCode must run
 * first: it creates the codec when needed and starts both streams with fresh callback objects.
 * writeDecodeData and writeEncodeData then feed bytes in, and the codec reports output through
 * those callbacks. Decoded output is batched by count and passed to the decode listener. Encoded
 * output is batched by time on the given handler thread and delivered as a translation result.
 * stopJLAV2DeEnCode clears both callbacks and releases the codec.
 */
package com.pelvolin.bluetooth.manager

import android.os.Handler
import android.os.HandlerThread

import com.jieli.bluetooth.bean.translation.AudioData
import com.jieli.bluetooth.bean.translation.TranslationResult
import com.jieli.bluetooth.interfaces.rcsp.translation.AITranslationCallback
import com.jieli.bluetooth.interfaces.rcsp.translation.IAITranslationApi
import com.jieli.bluetooth.utils.JL_Log
import com.jieli.lib.audio.v2.JLAudioV2Codec
import com.jieli.lib.audio.v2.callback.OnStreamStateCallback
import com.jieli.lib.audio.v2.model.CodecParam

import java.io.ByteArrayOutputStream
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue

class JLAudioV2ManagerV4(private val dataSource: Int) {
    private var jlaV2DeEncode: JLAudioV2Codec? = null
    private var onJlaV2DeCodeStreamStateCallback: OnJlaV2DeCodeStreamStateCallback? = null
    private var onJlaV2EnCodeStreamStateCallback: OnJlaV2EnCodeStreamStateCallback? = null
    /**
     * The data source number is appended so that log lines from several managers running at once
     * can be told apart.
     */
    private val tag = (AITranslationImpl::class.simpleName ?: "JLAudioV2Helper") + "-dataSource:" + dataSource

    val isDecoding: Boolean
        get() = jlaV2DeEncode?.isDecoding() == true
    val isEncoding: Boolean
        get() = jlaV2DeEncode?.isEncoding() == true

    /**
     * 开启jla v2 de en code
     *
     */
    fun startJLAV2DeEnCode(
        translationApi: IAITranslationApi,
        callback: AITranslationCallback?,
        decodeStreamCallbackListener: AITranslationImpl.OnDecodeStreamCallbackListener?,
        audioStreamHandlerThread: HandlerThread,
        getTranslationId:()->Long
    ) {
        // Decode and encode share this one parameter object, so both streams start with the same
        // bit rate and frame length index.
        val param = CodecParam()
        param.setBitRate(16000)
        param.setFrameLenIdx(11)
        // An existing codec is reused. If the constructor throws, the field stays null and every
        // later ?. call on it does nothing.
        if (jlaV2DeEncode == null) {
            try {
                jlaV2DeEncode = JLAudioV2Codec()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }

        // A new callback is built on each start, so buffered chunks or flags left from an earlier
        // session are not carried over.
        onJlaV2DeCodeStreamStateCallback =
            OnJlaV2DeCodeStreamStateCallback(dataSource, translationApi, tag, callback, decodeStreamCallbackListener, getTranslationId)
        jlaV2DeEncode?.startDecodeStream(param, onJlaV2DeCodeStreamStateCallback)

        onJlaV2EnCodeStreamStateCallback = OnJlaV2EnCodeStreamStateCallback(
            audioStreamHandlerThread,
            dataSource,
            translationApi,
            tag,
            callback,
            getTranslationId
        )
        jlaV2DeEncode?.startEncodeStream(param, onJlaV2EnCodeStreamStateCallback)
    }

    /**
     * Both callbacks are cleared before release, which drops any pending encode flush. Nulling the
     * field makes the next start build a new codec.
     */
    fun stopJLAV2DeEnCode() {
        JL_Log.e(tag, "exitTranslateMode退出走到了", "stopJLAV2DeEnCode${dataSource}")
        onJlaV2DeCodeStreamStateCallback?.clear()
        onJlaV2EnCodeStreamStateCallback?.clear()
        jlaV2DeEncode?.release()
        jlaV2DeEncode = null
    }

    /**
     * 写入数据存进buffer——解码
     *
     */
    fun writeDecodeData(audioData: ByteArray) {
        jlaV2DeEncode?.writeDecodeData(audioData)
    }

    /**
     * 写入数据存进buffer——编码
     *
     */
    fun writeEncodeData(pcmData: ByteArray) {
        jlaV2DeEncode?.writeEncodeData(pcmData)
    }

    /**
     * Gives empty defaults so that subclasses override only the events they handle.
     */
    open class OnSimpleStreamStateCallback : OnStreamStateCallback {
        override fun onStart() {}
        override fun onStop(reason: String?) {}
        override fun onError(code: Int, msg: String?) {}
        override fun onStreamData(data: ByteArray?) {}
    }

    /**
     * Groups decoded chunks into batches of four before forwarding them to the decode listener.
     */
    class OnJlaV2DeCodeStreamStateCallback constructor(
        val dataSource: Int?,
        val translationApi: IAITranslationApi,
        val tag: String = "OnSimpleDeCodeStreamStateCallback",
        val callback: AITranslationCallback?,
        val decodeStreamCallbackListener: AITranslationImpl.OnDecodeStreamCallbackListener?,
        val getTranslationId:() -> Long
    ) : OnSimpleStreamStateCallback() {
        /**
         * Set only by onStart, so data arriving before the stream reports a start, or after clear,
         * is ignored.
         */
        private var isDecodeRunning = false
        private var dataCacheSize = 4
        /**
         * The list is also locked explicitly in onStreamData, because iterating a synchronized
         * list needs the caller to hold its lock.
         */
        private val audioDataArray = Collections.synchronizedList(ArrayList<ByteArray>())
        fun clear() {
            isDecodeRunning = false
            audioDataArray.clear()
        }

        override fun onStart() {
            isDecodeRunning = true
            super.onStart()
        }

        override fun onStop(reason: String?) {
            super.onStop(reason)
            // Any chunks still buffered, which are fewer than a full batch, are discarded here and
            // not forwarded.
            clear()
            JL_Log.e(tag, "exitTranslateMode退出走到了$dataSource", "解码停止了")
        }

        override fun onStreamData(data: ByteArray?) {
            if (translationApi.isWorking && isDecodeRunning && data != null) synchronized(audioDataArray) {
                // Example: chunks one to four are only stored. Chunk five makes the four stored
                // chunks be joined and sent, and then chunk five starts the next batch.
                if (audioDataArray.size < dataCacheSize) {
                    audioDataArray.add(data)
                } else {
                    var size = 0
                    for (bytes in audioDataArray) {
                        size += bytes.size
                    }
                    val audioDataBuffer = ByteArray(size)
                    var pos = 0
                    for (bytes in audioDataArray) {
                        System.arraycopy(bytes, 0, audioDataBuffer, pos, bytes.size)
                        pos += bytes.size
                    }
                    decodeStreamCallbackListener?.onDecodedDataReceived(audioDataBuffer, dataSource)
                    JL_Log.d(tag, "onDecodeStream", "data size : $pos")
                    audioDataArray.clear()
                    audioDataArray.add(data)
                }
            }
        }

        override fun onError(code: Int, message: String?) {
            JL_Log.e(tag, "exitTranslateMode退出走到了$dataSource", "$code, message : $message")
            JL_Log.w(
                tag,
                "startTranslating",
                "Failed to decode data. code : $code, message : $message"
            )
            // The error reaches the translation callback only while the translation API is still
            // working. Otherwise it is just logged.
            if (translationApi.isWorking) {
                JL_Log.e(tag, "exitTranslateMode退出走到了${dataSource}","2222222")
                callback?.onTranslateError(getTranslationId(), code, message ?: "")
            }
        }
    }



    /**
     * Debounces encoded chunks: every chunk restarts a 256 ms timer, and when the timer fires, all
     * queued chunks go out as one result.
     */
    class OnJlaV2EnCodeStreamStateCallback constructor(
        val audioHandlerThread: HandlerThread,
        val dataSource: Int,
        val translationApi: IAITranslationApi,
        val tag: String = "OnJlaV2EnCodeStreamStateCallback",
        val callback: AITranslationCallback?,
        val getTranslationId:() -> Long
    ) : OnSimpleStreamStateCallback() {
        private var isEncodeRunning = false
        private val dataCache = LinkedBlockingQueue<ByteArray>()
        /**
         * The flush runnable runs on the looper of the given thread, not on the thread the codec
         * uses to call back.
         */
        private val audioHandler = Handler(audioHandlerThread.looper)

        /**
         * Tags the encoded bytes with the current translation id, the data source and the JLA V2
         * audio type.
         */
        private fun getJLAV2TranslationResult(dataSource: Int, jlaV2Data: ByteArray):TranslationResult{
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
            isEncodeRunning = false
            dataCache.clear()
            // A null token removes every callback and message that this handler has posted, so a
            // pending flush is cancelled.
            audioHandler.removeCallbacksAndMessages(null)
        }

        override fun onStart() {
            isEncodeRunning = true
            super.onStart()
        }

        override fun onStop(reason: String?) {
            super.onStop(reason)
            clear()
            JL_Log.e(tag, "exitTranslateMode退出走到了$dataSource", "编码停止了")
        }

        override fun onStreamData(jlaV2Data: ByteArray?) {
            if (jlaV2Data != null && translationApi.isWorking && isEncodeRunning) {
                try {
                    // The queue is unbounded, so put does not wait. The catch only covers the
                    // InterruptedException that put declares.
                    dataCache.put(jlaV2Data)
                    // Cancelling the earlier flush is what makes a steady stream of chunks build
                    // up until a 256 ms gap occurs.
                    audioHandler.removeCallbacksAndMessages(null)
                    // Flush all cached chunks as one result once no new data arrived for 256 ms
                    audioHandler.postDelayed({
                        JL_Log.d(tag, "slcOnStreamData", "执行了延迟数据")
                        ByteArrayOutputStream().use { byteAos ->
                            while (true) {
                                // poll returns null once the queue is empty, which ends the drain.
                                val bytes = dataCache.poll() ?: break
                                byteAos.write(bytes)
                            }
                            // Skips sending when clear has already emptied the queue, or when
                            // another flush has drained it.
                            if (byteAos.size() != 0) {
                                callback?.onTranslateResult(
                                    getJLAV2TranslationResult(
                                        dataSource,
                                        byteAos.toByteArray()
                                    )
                                )
                            }
                        }
                    }, 256)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
