/*
 * Stand-in for the app's native voice codec (com.pelvolin.voice.Engine, a JNI library that only
 * ships for Android phones). It hands on to a served Opus, io.github.jaredmdobson:concentus, for
 * the "opus-wb" stream the SparkChain services use: 20 ms frames of 16 kHz PCM, each an Opus
 * packet of 40 bytes (16 kbit/s, constant bitrate) behind a 2-byte big-endian length header.
 */
package com.pelvolin.voice;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class Engine {
    private static final int HEADER = 2;
    private static final int PACKET = 40;

    private static Engine shared;

    private final int channels;
    private final int frameSamples;
    private final OpusEncoder encoder;
    private final OpusDecoder decoder;
    private byte[] pcmRest = new byte[0];
    private byte[] wbRest = new byte[0];

    public Engine(int sampleRate, int channels) {
        this.channels = channels;
        this.frameSamples = sampleRate / 50;
        try {
            encoder = new OpusEncoder(sampleRate, channels, OpusApplication.OPUS_APPLICATION_VOIP);
            encoder.setBitrate(PACKET * 8 * 50);
            encoder.setUseVBR(false);
            decoder = new OpusDecoder(sampleRate, channels);
        } catch (OpusException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** Answers 0 once the engine is made; settings Opus can't take throw. */
    public static int create(int sampleRate, int channels) {
        shared = new Engine(sampleRate, channels);
        return 0;
    }

    /** 16-bit little-endian PCM to opus-wb frames; a partial frame waits for the next call. */
    public static byte[] encode(byte[] pcm) {
        return created().encodeFrames(pcm);
    }

    /** opus-wb frames to 16-bit little-endian PCM; a partial frame waits for the next call. */
    public static byte[] decode(byte[] opusWb) {
        return created().decodeFrames(opusWb);
    }

    private static Engine created() {
        if (shared == null) {
            throw new IllegalStateException("Engine.create has not been called");
        }
        return shared;
    }

    public synchronized byte[] encodeFrames(byte[] pcm) {
        byte[] all = concat(pcmRest, pcm);
        int frameBytes = frameSamples * channels * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        byte[] packet = new byte[PACKET];
        for (; at + frameBytes <= all.length; at += frameBytes) {
            try {
                int n = encoder.encode(all, at, frameSamples, packet, 0, PACKET);
                out.write(n >> 8);
                out.write(n);
                out.write(packet, 0, n);
            } catch (OpusException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        pcmRest = Arrays.copyOfRange(all, at, all.length);
        return out.toByteArray();
    }

    public synchronized byte[] decodeFrames(byte[] opusWb) {
        byte[] all = concat(wbRest, opusWb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] pcm = new byte[frameSamples * channels * 2 * 6];
        int at = 0;
        while (at + HEADER <= all.length) {
            int n = ((all[at] & 0xff) << 8) | (all[at + 1] & 0xff);
            if (at + HEADER + n > all.length) {
                break;
            }
            try {
                int samples = decoder.decode(all, at + HEADER, n, pcm, 0, pcm.length / 2 / channels, false);
                out.write(pcm, 0, samples * channels * 2);
            } catch (OpusException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            at += HEADER + n;
        }
        wbRest = Arrays.copyOfRange(all, at, all.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
