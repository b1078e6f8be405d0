package com.jieli.bluetooth.bean.translation;

/** Stand-in for the earbuds SDK: audio between app and device, with its source and type (4: JLA-V2). */
public class AudioData {
    private final int source, type;
    private final byte[] audioData;

    public AudioData(int source, int type, byte[] audioData) {
        this.source = source;
        this.type = type;
        this.audioData = audioData;
    }

    public int getSource() { return source; }
    public int getType() { return type; }
    public byte[] getAudioData() { return audioData; }
}
