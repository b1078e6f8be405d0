/*
 * Stand-in for the SparkChain SDK's text translation (vendor AAR for a cloud service, not
 * served). arun checks the request and answers at once with 0 or an error code; the translation
 * then arrives through the callbacks, done by Debian's apertium for the pairs it has. A pair it
 * lacks gets the service's error, UNSUPPORTED, through onError.
 */
package com.iflytek.sparkchain.core.its;

import com.iflytek.sparkchain.core.SdkError;
import com.iflytek.sparkchain.core.Backends;
import com.iflytek.sparkchain.core.SparkChain;
import java.io.IOException;

public class ITS {
    public static class TransResult {
        private final String src;
        private final String dst;
        private final int status;

        public TransResult(String src, String dst, int status) {
            this.src = src;
            this.dst = dst;
            this.status = status;
        }

        public String getSrc() {
            return src;
        }

        public String getDst() {
            return dst;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class ITSResult {
        private final TransResult transResult;
        private final String from;
        private final String to;
        private final String sid;

        ITSResult(TransResult transResult, String from, String to, String sid) {
            this.transResult = transResult;
            this.from = from;
            this.to = to;
            this.sid = sid;
        }

        public TransResult getTransResult() {
            return transResult;
        }

        /** 2: the whole text is translated. */
        public int getStatus() {
            return transResult.getStatus();
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getSid() {
            return sid;
        }
    }

    public static class ITSError extends SdkError {
        ITSError(int code, String errMsg, String sid) {
            super(code, errMsg, sid);
        }
    }

    private volatile ITSCallbacks callbacks;
    private String from;
    private String to;

    /**
     * The engine type is ignored in this stub, so both values translate alike; in the SDK it
     * selects the translation engine.
     */
    public ITS(TransType type) {
    }

    public void registerCallbacks(ITSCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void fromlanguage(String from) {
        this.from = from;
    }

    public void tolanguage(String to) {
        this.to = to;
    }

    public int arun(String text, Object usrContext) {
        if (!SparkChain.initialized()) {
            return SparkChain.NOT_INITIALIZED;
        }
        if (text == null || text.trim().isEmpty()) {
            return SparkChain.EMPTY_TEXT;
        }
        String from = this.from;
        String to = this.to;
        String sid = SparkChain.sid("its");
        SparkChain.WORKER.execute(() -> {
            ITSError error = null;
            String dst = null;
            try {
                dst = Backends.translate(from, to, text);
                if (dst == null) {
                    error = new ITSError(SparkChain.UNSUPPORTED, "unsupported language pair " + from + "-" + to, sid);
                }
            } catch (IOException e) {
                error = new ITSError(SparkChain.ENGINE_FAILED, e.getMessage(), sid);
            }
            ITSCallbacks c = callbacks;
            if (c == null) {
                return;
            }
            if (error != null) {
                c.onError(error, usrContext);
            } else {
                c.onResult(new ITSResult(new TransResult(text, dst, 2), from, to, sid), usrContext);
            }
        });
        return 0;
    }
}
