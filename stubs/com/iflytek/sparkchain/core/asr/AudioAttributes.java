/* Stand-in for the SparkChain SDK's audio format of an ASR session (vendor AAR, not served). */
package com.iflytek.sparkchain.core.asr;

public class AudioAttributes {
    private int sampleRate = 16000;
    private String encoding = "raw";
    private int channels = 1;
    private int bitdepth = 16;

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getBitdepth() {
        return bitdepth;
    }

    public void setBitdepth(int bitdepth) {
        this.bitdepth = bitdepth;
    }
}
