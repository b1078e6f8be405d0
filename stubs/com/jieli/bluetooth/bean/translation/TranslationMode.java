/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.translation;

/** A translation mode (0: none) and the audio it records. */
public class TranslationMode {
    private final int mode, audioType, channel, sampleRate;
    private int recordingStrategy;

    public TranslationMode(int mode, int audioType, int channel, int sampleRate) {
        this.mode = mode;
        this.audioType = audioType;
        this.channel = channel;
        this.sampleRate = sampleRate;
    }

    public int getMode() { return mode; }
    public int getAudioType() { return audioType; }
    public int getChannel() { return channel; }
    public int getSampleRate() { return sampleRate; }

    public TranslationMode setRecordingStrategy(int strategy) {
        recordingStrategy = strategy;
        return this;
    }
}
