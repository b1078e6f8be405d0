/*
 * Strips a two-byte header from each 42-byte frame in a stream of audio bytes and returns only the
 * 40-byte payloads, joined in order. Input may arrive in pieces of any size: bytes that do not yet
 * make a whole frame stay in remainder and are put in front of the next call's data. One instance
 * must therefore see one stream in order and be reset before another stream starts.
 */
package com.example.spark_chain.tts;

import java.util.ArrayList;
import java.util.List;

public class AudioDataProcessor {
    private static final String TAG = "AudioDataProcessor";
    /**
     * Leftover bytes from earlier calls, always shorter than CHUNK_SIZE between calls.
     */
    private byte[] remainder = new byte[0];
    private static final int DATA_SIZE = 40;
    private static final int HEADER_SIZE = 2;
    private static final int CHUNK_SIZE = DATA_SIZE + HEADER_SIZE;

    /**
     * 处理音频数据
     *
     * @param audioData 输入的音频数据
     * @return 处理后的音频数据
     */
    public byte[] processAudioData(byte[] audioData) {
        // Empty or null input returns nothing and leaves remainder untouched, so buffered bytes
        // still wait for later data.
        if (audioData == null || audioData.length == 0) {
            return new byte[0];
        }

        // 合并上一次剩余的数据和当前数据
        byte[] combinedData = new byte[remainder.length + audioData.length];
        System.arraycopy(remainder, 0, combinedData, 0, remainder.length);
        System.arraycopy(audioData, 0, combinedData, remainder.length, audioData.length);

        // 处理完整的数据块
        int bytesProcessed = 0;
        List<byte[]> processedChunks = new ArrayList<>();
        
        // 只要还能形成完整的数据块就继续处理
        while (bytesProcessed + CHUNK_SIZE <= combinedData.length) {
            byte[] chunk = new byte[DATA_SIZE];
            // 从当前位置跳过两字节的头，复制实际数据
            System.arraycopy(combinedData, bytesProcessed + HEADER_SIZE, chunk, 0, DATA_SIZE);
            processedChunks.add(chunk);
            bytesProcessed += CHUNK_SIZE;  // 移动到下一个块
        }

        // 保存剩余的不完整数据
        byte[] newRemainder = new byte[combinedData.length - bytesProcessed];
        if (newRemainder.length > 0) {
            System.arraycopy(combinedData, bytesProcessed, newRemainder, 0, newRemainder.length);
        }
        remainder = newRemainder;

        // 构建最终的处理后数据
        if (!processedChunks.isEmpty()) {
            byte[] result = new byte[processedChunks.size() * DATA_SIZE];
            int resultOffset = 0;
            for (byte[] chunk : processedChunks) {
                System.arraycopy(chunk, 0, result, resultOffset, chunk.length);
                resultOffset += chunk.length;
            }
            return result;
        }

        return new byte[0];
    }

    /**
     * 重置处理器状态，清除剩余数据
     */
    public void reset() {
        remainder = new byte[0];
    }

    /**
     * 获取当前剩余数据的长度
     */
    public int getRemainderLength() {
        return remainder.length;
    }

    public boolean hasRemainder(){
        return remainder.length > 0;
    }
}
