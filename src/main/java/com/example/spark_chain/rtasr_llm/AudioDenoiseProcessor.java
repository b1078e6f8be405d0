/*
 * Cuts incoming audio bytes into 512-byte chunks on a background HandlerThread and hands the
 * output to a callback posted on the main looper. processAudio returns the input unchanged when
 * the processor is disabled or before init; otherwise it queues a copy as a DenoiseTask. The
 * worker then runs processAudioWithOverlap, which keeps two pieces of state across calls: a tail
 * shorter than one chunk, and the last full chunk. reset clears that state. release stops the
 * worker, and init can start a new one on the same singleton.
 */
package com.example.spark_chain.rtasr_llm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 音频去噪处理器 - 单例模式
 * 按CHUNK_SIZE字节分块，以滑动窗口处理音频数据
 * 支持开关控制和后台非阻塞处理，通过回调返回结果
 */
public class AudioDenoiseProcessor {
    private static final String TAG = "AudioDenoiseProcessor";
    
    // 每块字节数
    private static final int CHUNK_SIZE = 512;
    
    // 消息类型
    private static final int MSG_DENOISE = 1;
    
    // 单例实例
    private static AudioDenoiseProcessor sInstance;
    
    // 去噪功能开关
    private boolean isEnabled = false;
    
    // 上一个完整的CHUNK_SIZE块
    private byte[] previousChunk = null;
    
    // 回调接口
    public interface OnDenoiseCallback {
        /**
         * 去噪处理完成的回调
         *
         * @param processedData 去噪处理后的码流
         */
        void onDenoiseComplete(byte[] processedData);
        
        /**
         * 处理失败时的回调
         *
         * @param originalData 原始码流
         */
        void onDenoiseError(byte[] originalData);
    }
    
    // 后台线程相关
    private Handler denoiseHandler;
    private HandlerThread denoiseHandlerThread;
    
    // 私有构造函数
    private AudioDenoiseProcessor() {
        // 初始化内部变量
        this.previousChunk = null;
        this.buffer = null;
    }
    
    // 获取单例实例
    public static synchronized AudioDenoiseProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new AudioDenoiseProcessor();
        }
        return sInstance;
    }
    
    // 不足一个CHUNK_SIZE块的剩余数据，留待下次处理
    private byte[] buffer = null;
    
    /**
     * 处理音频数据，重叠50%，每次计算完成后自动保存前一片段，使用实例变量存储buffer
     *
     * @param audio      输入的音频数据（可以是小于CHUNK_SIZE字节的任意大小）
     * @param callback    处理完成后的回调函数
     */
    private synchronized void processAudioWithOverlap(byte[] audio, OnDenoiseCallback callback) {
        // 将新的音频数据添加到buffer中
        if (buffer != null && buffer.length > 0) {
            // 创建新的合并后的数组
            byte[] combinedAudio = new byte[buffer.length + audio.length];
            // 复制原有的buffer数据
            System.arraycopy(buffer, 0, combinedAudio, 0, buffer.length);
            // 复制新的音频数据
            System.arraycopy(audio, 0, combinedAudio, buffer.length, audio.length);
            // 更新audio变量为合并后的数组
            audio = combinedAudio;
            // 清空buffer，因为数据已被合并到audio中
            buffer = null;
        }
        
        // 音频数据长度
        int totalBytes = audio.length;
        
        // 计算可以处理的完整CHUNK_SIZE数量
        int fullChunks = totalBytes / CHUNK_SIZE;
        // For example, 1300 bytes gives fullChunks 2 and remainingBytes 276. Bytes 0 to 1023 are
        // processed now, and bytes 1024 to 1299 are kept for the next call.
        int remainingBytes = totalBytes % CHUNK_SIZE;
        
        // 如果有剩余的部分会存入buffer，不再在audio中包含
        if (remainingBytes > 0) {
            // 将剩余数据复制到buffer中
            buffer = new byte[remainingBytes];
            // The tail is stored here and prepended to the next call's audio, so no input bytes
            // are lost between calls.
            System.arraycopy(audio, fullChunks * CHUNK_SIZE, buffer, 0, remainingBytes);
        }
        
        // 如果没有完整的CHUNK_SIZE块需要处理，返回空结果
        if (fullChunks == 0) {
            // Under 512 bytes in total produces no output, but the callback still receives an
            // empty array, so each handled task gets a completion.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                callback.onDenoiseComplete(new byte[0]);
            });
            return;
        }
        
        // 初始化输出音频数组
        byte[] processedAudio = new byte[fullChunks * CHUNK_SIZE];
        // Advances by 512 per chunk, so after the loop it equals fullChunks * 512.
        int outputOffset = 0;
        
        // 对每个完整的CHUNK_SIZE块应用重叠窗口
        for (int i = 0; i < fullChunks; i++) {
            // 提取当前完整的CHUNK_SIZE块
            byte[] currentChunk = new byte[CHUNK_SIZE];
            // Chunk i starts at byte i * 512 of the combined audio.
            System.arraycopy(audio, i * CHUNK_SIZE, currentChunk, 0, CHUNK_SIZE);
            
            // 构建窗口数据
            byte[] windowBytes;
            // A window is the previous chunk followed by the current one, and only the first half
            // is copied out. The output for chunk i is therefore chunk i-1, so the stream is
            // delayed by one chunk.
            if (previousChunk != null) {
                // 使用保存的上一个完整CHUNK_SIZE块数据，确保有完整的两个CHUNK_SIZE块
                windowBytes = new byte[CHUNK_SIZE * 2];
                System.arraycopy(previousChunk, 0, windowBytes, 0, CHUNK_SIZE);
                System.arraycopy(currentChunk, 0, windowBytes, CHUNK_SIZE, CHUNK_SIZE);
            } else {
                // 如果没有保存的上一个片段，复制当前片段两次确保有完整两个CHUNK_SIZE块
                windowBytes = new byte[CHUNK_SIZE * 2];
                // With no saved chunk (first call after construction, reset or release), the
                // current chunk fills both halves and is emitted as itself. On the next iteration
                // it is emitted again as the previous chunk. For 1300 bytes on a fresh state, the
                // output is chunk0 then chunk0, and chunk1 is saved.
                System.arraycopy(currentChunk, 0, windowBytes, CHUNK_SIZE, CHUNK_SIZE);
                System.arraycopy(currentChunk, 0, windowBytes, 0, CHUNK_SIZE);
            }
            
            // 确保windowBytes是完整的CHUNK_SIZE*2字节
            if (windowBytes.length >= CHUNK_SIZE) {
                // 无论是否有前一片段，都使用窗口数据的前CHUNK_SIZE个点
                System.arraycopy(windowBytes, 0, processedAudio, outputOffset, CHUNK_SIZE);
            } else {
                // 异常情况，直接复制当前片段
                System.arraycopy(currentChunk, 0, processedAudio, outputOffset, CHUNK_SIZE);
            }
            // The current chunk is cloned into previousChunk below, which carries the one-chunk
            // delay across later calls.
            outputOffset += CHUNK_SIZE;
            
            // 保存当前完整的CHUNK_SIZE块作为下一次的previousChunk
            previousChunk = currentChunk.clone();
        }
        
        // 确保不返回不完整的处理后数据
        byte[] finalOutput = new byte[outputOffset];
        // Copies exactly outputOffset bytes, which here equals the length of processedAudio.
        System.arraycopy(processedAudio, 0, finalOutput, 0, outputOffset);
        
        // 使用Handler在主线程中返回最终结果
        Handler mainHandler = new Handler(Looper.getMainLooper());
        
        // 确保完全处理完所有数据后再返回结果
        if (outputOffset > 0) {
            // The result is posted to the main looper, so onDenoiseComplete always runs on the
            // main thread when audio goes through the worker.
            mainHandler.post(() -> {
                callback.onDenoiseComplete(finalOutput);
            });
        } else {
            mainHandler.post(() -> {
                callback.onDenoiseComplete(new byte[0]);
            });
        }
    }
    
    /**
     * 初始化去噪处理器
     */
    public void init() {
        // 启动后台线程用于异步处理
        if (denoiseHandlerThread == null) {
            // A worker is created only when none exists, so repeated init calls reuse it. Once
            // release has cleared the field, init builds a fresh thread.
            denoiseHandlerThread = new HandlerThread("AudioDenoiseWorker");
            denoiseHandlerThread.start();
            denoiseHandler = new Handler(denoiseHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_DENOISE) {
                        DenoiseTask task = (DenoiseTask) msg.obj;
                        // The callback is read from the field when the task runs, not stored in
                        // the task. Queued tasks are therefore delivered to whichever callback the
                        // latest processAudio call supplied.
                        OnDenoiseCallback callback = AudioDenoiseProcessor.this.callback;
                        if (task != null && callback != null) {
                            // Any exception during processing sends the task's copy of the input
                            // to onDenoiseError on the main thread, instead of to
                            // onDenoiseComplete.
                            try {
                                // 调用带重叠的音频预处理方法，直接传递audio码流
                                processAudioWithOverlap(task.data, callback);

                            } catch (Exception e) {
                                // 发生异常，返回原始数据
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(() -> {
                                    callback.onDenoiseError(task.data);
                                });
                            }
                        }
                    }
                }
            };
        }
    }
    
    /**
     * 是否启用去噪功能
     */
    public boolean isEnabled() {
        return isEnabled;
    }
    
    /**
     * 设置是否启用去噪功能
     *
     * @param enabled 是否启用去噪功能
     */
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }
    
    /**
     * 码流降噪处理（非阻塞，使用回调返回结果）
     *
     * @param data     要处理的音频码流
     * @param callback 去噪处理完成后的回调
     */
    public void processAudio(byte[] data, OnDenoiseCallback callback) {
        // 如果未启用，直接返回原始数据
        if (!isEnabled || denoiseHandler == null) {
            // On this path the callback runs synchronously on the caller's thread with the
            // caller's own array, unlike the queued path.
            if (callback != null) {
                callback.onDenoiseComplete(data);
            }
            return;
        }
        
        // 保存回调
        this.callback = callback;
        
        // 准备任务
        DenoiseTask task = new DenoiseTask();
        // A copy is queued so the caller can reuse its array while the task waits on the worker.
        task.data = data.clone();
        
        // 发送消息到后台线程处理
        Message msg = denoiseHandler.obtainMessage(MSG_DENOISE, task);
        // Messages are handled one at a time on the worker looper, so chunks are processed in the
        // order they were submitted.
        denoiseHandler.sendMessage(msg);
    }
    
    /**
     * 释放资源
     * 调用此方法以释放相关线程和资源
     */
    public synchronized void release() {
        // Shares the instance lock with processAudioWithOverlap and reset. Queued tasks are
        // removed before the thread quits, so unprocessed audio is dropped rather than delivered.
        if (denoiseHandler != null) {
            // 移除所有待处理的消息和任务
            denoiseHandler.removeCallbacksAndMessages(null);
            denoiseHandler = null;
        }
        if (denoiseHandlerThread != null) {
            try {
                // 使用quitSafely关闭线程，处理完所有已到期消息后再结束
                denoiseHandlerThread.quitSafely();
                // 等待线程结束，最多等待1000毫秒
                denoiseHandlerThread.join(1000);
                denoiseHandlerThread = null;
            } catch (InterruptedException e) {
                // 忽略中断
            }
        }
        // 释放所有相关内存
        previousChunk = null;
        // Clearing both carried states means the next session starts with no leftover tail and no
        // previous chunk, as reset also does.
        buffer = null;
        // 清空回调引用
        callback = null;
        // 注意：不清空sInstance，保持单例模式以便后续可以重新初始化
    }
    
    /**
     * 重置缓存状态
     * 清空上一块数据缓存，重新开始处理音频数据
     */
    public synchronized void reset() {
        // 清空上一块数据缓存，释放内存
        previousChunk = null;
        // 同时清空可能存在的buffer
        buffer = null;
    }
    
    // 类变量，用于在处理任务中保存回调引用
    private OnDenoiseCallback callback;
    
    /**
     * 去噪任务结构类
     */
    public static class DenoiseTask {
        /**
         * Holds the copy made in processAudio; it is also the array returned to onDenoiseError on
         * failure.
         */
        byte[] data;

        /**
         * The private constructor means only this class creates tasks.
         */
        private DenoiseTask() {}
    }
}
