/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.translation;

/** Audio between app and device, with its source and type (4: JLA-V2). */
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
