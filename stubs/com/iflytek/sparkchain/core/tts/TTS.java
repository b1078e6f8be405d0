/*
 * Stand-in for the SparkChain SDK's speech synthesis (vendor AAR for a cloud service, not
 * served). aRun checks the request and answers at once with 0 or an error code; the audio then
 * arrives through onResult in chunks (status 1, the last one status 2), synthesised by Debian's
 * espeak-ng at the asked speed, pitch and volume (0..100) and encoded to the asked aue: "raw"
 * (16 kHz mono 16-bit PCM), "opus-wb" (through the served Opus behind com.pelvolin.voice.Engine)
 * or "lame" (MP3, by Debian's lame). stop ends a running synthesis: no further chunk arrives.
 */
package com.iflytek.sparkchain.core.tts;

import com.iflytek.sparkchain.core.SdkError;
import com.iflytek.sparkchain.core.Backends;
import com.iflytek.sparkchain.core.SparkChain;
import com.pelvolin.voice.Engine;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class TTS {
    private static final int CHUNK = 2000;

    public static class TTSResult {
        private final byte[] data;
        private final int status;
        private final String ced;
        private final String sid;

        TTSResult(byte[] data, int status, String ced, String sid) {
            this.data = data;
            this.status = status;
            this.ced = ced;
            this.sid = sid;
        }

        public byte[] getData() {
            return data;
        }

        public int getLen() {
            return data.length;
        }

        /** 1 a chunk, 2 the last one. */
        public int getStatus() {
            return status;
        }

        /** How many characters of the text the audio so far covers. */
        public String getCed() {
            return ced;
        }

        public String getSid() {
            return sid;
        }
    }

    public static class TTSError extends SdkError {
        TTSError(int code, String errMsg, String sid) {
            super(code, errMsg, sid);
        }
    }

    private final AtomicInteger runs = new AtomicInteger();
    private volatile TTSCallbacks callbacks;
    private String aue = "raw";
    private int speed = 50;
    private int pitch = 50;
    private int volume = 50;

    /**
     * The voice name is dropped in this stub, so every voice sounds the same; the SDK synthesises
     * with the named speaker.
     */
    public void vcn(String vcn) {
    }

    public void aue(String aue) {
        this.aue = aue;
    }

    public void speed(int speed) {
        this.speed = speed;
    }

    public void pitch(int pitch) {
        this.pitch = pitch;
    }

    public void volume(int volume) {
        this.volume = volume;
    }

    /**
     * Ignored in this stub, as is sfl; the SDK passes them on to the service as synthesis
     * parameters.
     */
    public void bgs(int bgs) {
    }

    public void sfl(int sfl) {
    }

    public void registerCallbacks(TTSCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int aRun(String text, Object usrTag) {
        if (!SparkChain.initialized()) {
            return SparkChain.NOT_INITIALIZED;
        }
        if (text == null || text.trim().isEmpty()) {
            return SparkChain.EMPTY_TEXT;
        }
        String aue = this.aue;
        if (!Arrays.asList("raw", "opus-wb", "lame").contains(aue)) {
            return SparkChain.UNSUPPORTED;
        }
        int speed = this.speed;
        int pitch = this.pitch;
        int volume = this.volume;
        int run = runs.incrementAndGet();
        String sid = SparkChain.sid("tts");
        SparkChain.WORKER.execute(() -> {
            byte[] audio;
            try {
                byte[] pcm = Backends.synthesize(text, speed, pitch, volume);
                audio = aue.equals("raw") ? pcm : aue.equals("lame") ? Backends.mp3(pcm)
                        : new Engine(16000, 1).encodeFrames(pcm);
            } catch (IOException e) {
                TTSCallbacks c = callbacks;
                if (c != null && runs.get() == run) {
                    c.onError(new TTSError(SparkChain.ENGINE_FAILED, e.getMessage(), sid), usrTag);
                }
                return;
            }
            for (int at = 0; at < audio.length; at += CHUNK) {
                TTSCallbacks c = callbacks;
                if (c == null || runs.get() != run) {
                    return;
                }
                int end = Math.min(audio.length, at + CHUNK);
                String ced = String.valueOf((long) text.length() * end / audio.length);
                c.onResult(new TTSResult(Arrays.copyOfRange(audio, at, end), end == audio.length ? 2 : 1, ced, sid),
                        usrTag);
            }
        });
        return 0;
    }

    public void stop() {
        runs.incrementAndGet();
    }
}
