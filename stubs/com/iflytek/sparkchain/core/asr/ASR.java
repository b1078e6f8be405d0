/*
 * Stand-in for the SparkChain SDK's one-shot dictation (vendor AAR for a cloud service, not
 * served). start opens a session, write adds audio (a partial result per second of audio),
 * stop(false) ends it and brings the final result (status 2), stop(true) cancels it. The words
 * come from Debian's pocketsphinx with its English model, so only English ("en...") is taken.
 */
package com.iflytek.sparkchain.core.asr;

import com.iflytek.sparkchain.core.SdkError;
import com.iflytek.sparkchain.core.Backends;
import com.iflytek.sparkchain.core.Listening;
import com.iflytek.sparkchain.core.SparkChain;
import java.io.IOException;

public class ASR {
    public static class ASRResult {
        private final int begin;
        private final int end;
        private final int status;
        private final String bestMatchText;
        private final String sid;

        ASRResult(int begin, int end, int status, String bestMatchText, String sid) {
            this.begin = begin;
            this.end = end;
            this.status = status;
            this.bestMatchText = bestMatchText;
            this.sid = sid;
        }

        public int getBegin() {
            return begin;
        }

        public int getEnd() {
            return end;
        }

        /** 0 the first partial result, 1 a later one, 2 the final one. */
        public int getStatus() {
            return status;
        }

        public String getBestMatchText() {
            return bestMatchText;
        }

        public String getSid() {
            return sid;
        }
    }

    public static class ASRError extends SdkError {
        ASRError(int code, String errMsg, String sid) {
            super(code, errMsg, sid);
        }
    }

    private final String language;
    private volatile AsrCallbacks callbacks;
    private Listening session;
    private String sid;
    private int results;

    /**
     * Domain and accent are dropped here, unlike the SDK, which sends them to the service; only
     * the language is checked, by start.
     */
    public ASR(String language, String domain, String accent) {
        this.language = language;
    }

    public void registerCallbacks(AsrCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Ignored; the SDK sends the accent with the request.
     */
    public void accent(String accent) {
    }

    /**
     * Ignored, so only stop ends a session here; in the SDK the service ends it after this many
     * milliseconds of trailing silence.
     */
    public void vadEos(int eos) {
    }

    /**
     * Ignored here; in the SDK this setting asks the service for dynamically corrected partial
     * results.
     */
    public void dwa(String dwa) {
    }

    public synchronized int start(AudioAttributes attributes) {
        if (!SparkChain.initialized()) {
            return SparkChain.NOT_INITIALIZED;
        }
        Listening listening = Listening.of(attributes.getEncoding());
        if (language == null || !language.startsWith("en") || listening == null
                || attributes.getSampleRate() != 16000 || attributes.getChannels() != 1
                || attributes.getBitdepth() != 16) {
            return SparkChain.UNSUPPORTED;
        }
        session = listening;
        sid = SparkChain.sid("iat");
        results = 0;
        return 0;
    }

    public synchronized int write(byte[] data) {
        Listening listening = session;
        if (listening == null) {
            return SparkChain.NOT_STARTED;
        }
        boolean first = listening.millis() == 0;
        boolean partial = listening.add(data);
        if (first) {
            SparkChain.WORKER.execute(() -> {
                AsrCallbacks c = callbacks;
                if (c != null) {
                    c.onBeginOfSpeech();
                }
            });
        }
        if (partial) {
            recognize(listening, sid, false);
        }
        return 0;
    }

    /** Ends the session: immediate drops it, otherwise its final result follows. */
    public synchronized int stop(boolean immediate) {
        Listening listening = session;
        if (listening == null) {
            return SparkChain.NOT_STARTED;
        }
        session = null;
        if (!immediate) {
            recognize(listening, sid, true);
        }
        return 0;
    }

    private void recognize(Listening listening, String sid, boolean last) {
        byte[] pcm = listening.pcm();
        int status = last ? 2 : results++ == 0 ? 0 : 1;
        SparkChain.WORKER.execute(() -> {
            String text;
            try {
                text = Backends.recognize(pcm);
            } catch (IOException e) {
                AsrCallbacks c = callbacks;
                if (c != null && last) {
                    c.onError(new ASRError(SparkChain.ENGINE_FAILED, e.getMessage(), sid), null);
                }
                return;
            }
            AsrCallbacks c = callbacks;
            if (c == null) {
                return;
            }
            if (last) {
                c.onEndOfSpeech();
            }
            c.onResult(new ASRResult(0, pcm.length / 32, status, text, sid), null);
        });
    }
}
