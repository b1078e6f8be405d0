package com.jieli.bluetooth.bean.translation;

/** Stand-in for the earbuds SDK: a translation's result, its audio for the device to play. */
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
