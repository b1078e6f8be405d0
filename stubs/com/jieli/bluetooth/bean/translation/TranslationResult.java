/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.bean.translation;

/** A translation's result, its audio for the device to play. */
public class TranslationResult {
    private long id;
    private AudioData translationTTSData;

    public TranslationResult setId(long id) {
        this.id = id;
        return this;
    }

    public AudioData getTranslationTTSData() { return translationTTSData; }

    public TranslationResult setTranslationTTSData(AudioData data) {
        translationTTSData = data;
        return this;
    }
}
