/*
 * Stand-in for the SparkChain SDK's audio intake (vendor AAR, not served): the audio of one
 * recognition session, as 16 kHz mono 16-bit PCM ("raw"/"pcm_s16le") or opus-wb frames, which it
 * decodes through the served Opus behind com.pelvolin.voice.Engine.
 */
package com.iflytek.sparkchain.core;

import com.pelvolin.voice.Engine;
import java.io.ByteArrayOutputStream;

public final class Listening {
    /** A partial result is due after each second of new audio. */
    private static final int PARTIAL_BYTES = 32000;

    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private final Engine opus;
    private int heard;

    private Listening(Engine opus) {
        this.opus = opus;
    }

    /** A session for the encoding, or null for an encoding the service does not take. */
    public static Listening of(String encoding) {
        if (encoding == null || encoding.equals("raw") || encoding.equals("pcm_s16le")) {
            return new Listening(null);
        }
        return encoding.equals("opus-wb") ? new Listening(new Engine(16000, 1)) : null;
    }

    /** Adds audio; true when a partial result is due. */
    public synchronized boolean add(byte[] data) {
        byte[] samples = opus != null ? opus.decodeFrames(data) : data;
        pcm.write(samples, 0, samples.length);
        if (pcm.size() - heard >= PARTIAL_BYTES) {
            heard = pcm.size();
            return true;
        }
        return false;
    }

    public synchronized byte[] pcm() {
        return pcm.toByteArray();
    }

    /** Milliseconds of audio so far. */
    public synchronized int millis() {
        return pcm.size() / 32;
    }
}
