/*
 * Stand-in for the SparkChain SDK's real-time transcription (vendor AAR for a cloud service, not
 * served). start opens a session, write streams audio and brings a partial result (status 1) per
 * second of audio, stop ends the session with the final result (status 2, "ls" true). Each result
 * carries the service's raw JSON: data.cn.st.rt[0].ws[].cw[0] with the word "w" and its detected
 * language "lg". The words come from Debian's pocketsphinx with its English model, so English is
 * the one language heard and detected ("autominor" on the large-model region detects among
 * recognized_language). With a targetLang the final text is translated by apertium.
 */
package com.iflytek.sparkchain.core.rtasr;

import com.iflytek.sparkchain.core.SdkError;
import com.iflytek.sparkchain.core.Backends;
import com.iflytek.sparkchain.core.Listening;
import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.its.ITS;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RTASR {
    public static class RtAsrResult {
        private final String data;
        private final String rawResult;
        private final int status;
        private final String sid;
        private final ITS.TransResult transResult;

        RtAsrResult(String data, String rawResult, int status, String sid, ITS.TransResult transResult) {
            this.data = data;
            this.rawResult = rawResult;
            this.status = status;
            this.sid = sid;
            this.transResult = transResult;
        }

        public String getData() {
            return data;
        }

        public String getRawResult() {
            return rawResult;
        }

        /** 1 a partial result, 2 the final one. */
        public int getStatus() {
            return status;
        }

        public String getSid() {
            return sid;
        }

        public ITS.TransResult getTransResult() {
            return transResult;
        }
    }

    public static class RtAsrError extends SdkError {
        RtAsrError(int code, String errMsg, String sid) {
            super(code, errMsg, sid);
        }
    }

    private final boolean largeModel;
    private final Map<String, String> params = new HashMap<>();
    private volatile RTASRCallbacks callbacks;
    private Listening session;
    private String sid;
    private Object usrTag;
    private String target;
    private int segment;

    public RTASR(String apiKey) {
        this(apiKey, null);
    }

    /**
     * The key is ignored in this stub, unlike the SDK, which uses it to reach the transcription
     * service.
     */
    public RTASR(String apiKey, RegionType region) {
        largeModel = region == RegionType.CN_LLM_TYPE;
    }

    public void registerCallbacks(RTASRCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setParams(String key, String value) {
        params.put(key, value);
    }

    public void lang(String lang) {
        params.put("lang", lang);
    }

    /**
     * Stored but never read in this stub, as are transStrategy and vadMdn, so they change nothing;
     * the SDK sends them to the service with the session.
     */
    public void transType(String type) {
        params.put("transType", type);
    }

    public void transStrategy(int strategy) {
        params.put("transStrategy", String.valueOf(strategy));
    }

    public void targetLang(String lang) {
        params.put("targetLang", lang);
    }

    public void vadMdn(int mdn) {
        params.put("vadMdn", String.valueOf(mdn));
    }

    public synchronized int start(Object usrTag) {
        if (!SparkChain.initialized()) {
            return SparkChain.NOT_INITIALIZED;
        }
        String lang = params.getOrDefault("lang", "en");
        boolean english = largeModel && lang.startsWith("autominor")
                ? Arrays.asList(params.getOrDefault("recognized_language", "en").split(",")).contains("en")
                : lang.startsWith("en");
        Listening listening = Listening.of(params.getOrDefault("audio_encode", "pcm_s16le"));
        if (!english || listening == null) {
            return SparkChain.UNSUPPORTED;
        }
        target = params.get("targetLang");
        session = listening;
        sid = SparkChain.sid("rta");
        this.usrTag = usrTag;
        segment = 0;
        return 0;
    }

    public synchronized int write(byte[] data) {
        Listening listening = session;
        if (listening == null) {
            return SparkChain.NOT_STARTED;
        }
        if (listening.add(data)) {
            recognize(listening, false);
        }
        return 0;
    }

    public synchronized int stop() {
        Listening listening = session;
        if (listening == null) {
            return SparkChain.NOT_STARTED;
        }
        session = null;
        recognize(listening, true);
        return 0;
    }

    private void recognize(Listening listening, boolean last) {
        byte[] pcm = listening.pcm();
        String sid = this.sid;
        Object tag = usrTag;
        String target = this.target;
        int seg = segment++;
        SparkChain.WORKER.execute(() -> {
            RtAsrResult result;
            try {
                String text = Backends.recognize(pcm);
                String dst = last && target != null && !text.isEmpty() ? Backends.translate("en", target, text) : null;
                ITS.TransResult trans = new ITS.TransResult(dst == null ? "" : text, dst == null ? "" : dst,
                        dst == null ? 0 : 2);
                result = new RtAsrResult(text, raw(text, last, seg), last ? 2 : 1, sid, trans);
            } catch (IOException | JSONException e) {
                RTASRCallbacks c = callbacks;
                if (c != null) {
                    c.onError(new RtAsrError(SparkChain.ENGINE_FAILED, e.getMessage(), sid), tag);
                }
                return;
            }
            RTASRCallbacks c = callbacks;
            if (c != null) {
                c.onResult(result, tag);
                if (last) {
                    c.onEndOfSpeech();
                }
            }
        });
    }

    /** The service's raw result: {"data": {"cn": {"st": {"rt": [{"ws": [{"cw": [{"w", "lg"}]}]}], "type"}}, "ls", "seg_id"}}. */
    private static String raw(String text, boolean last, int segment) throws JSONException {
        JSONArray ws = new JSONArray();
        for (String word : text.isEmpty() ? new String[0] : text.split(" ")) {
            ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word).put("lg", "en"))));
        }
        JSONObject st = new JSONObject().put("rt", new JSONArray().put(new JSONObject().put("ws", ws)))
                .put("type", last ? "0" : "1");
        return new JSONObject().put("data", new JSONObject().put("cn", new JSONObject().put("st", st))
                .put("ls", last).put("seg_id", segment)).toString();
    }
}
