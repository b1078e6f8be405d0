/*
 * Drives the plugin's recognition, synthesis and translation host APIs with Pigeon messages
 * through an Engine that attaches the plugin, then checks the lines it sends back towards Dart.
 * setUp starts a fresh speech service on free loopback ports and sets HOST_SETTING to its socket
 * before attaching the plugin, and tearDown clears the setting and closes that service, so each
 * test gets its own service. Calls go out as text commands or as parsed data built by data, and
 * results are read by filtering engine.out with lines and polled with await. Tests that close the
 * service start a new one so tearDown has a live one to close.
 */
package com.velvezo.plugins.azurespeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import azure.SpeechService;
import example.Engine;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three jobs through the plugin as the host attaches it, against the loopback service of stubs/azure. */
@RunWith(RobolectricTestRunner.class)
public class AzureSpeechPluginTest {
    /**
     * Channel prefix: every host and Flutter API name below is appended to it, both for calls and
     * for matching replies.
     */
    private static final String P = "dev.flutter.pigeon.azure_speech_ability.";
    /**
     * Package of the plugin's Pigeon data classes, put into the $pigeon type name that data
     * writes.
     */
    private static final String CORE = "com.velvezo.plugins.azurespeech.core.";
    /**
     * Relative to the working directory; the recognition tests expect the phrases "what time",
     * "time is it" and "nice today" from this recording.
     */
    private static final String WAV = "target/speech/english.wav";
    private SpeechService service;
    private Engine engine;
    /**
     * Set by recognize and searched by has, so has only sees the last recognition's onResult
     * lines.
     */
    private String results;

    @Before
    public void setUp() throws Exception {
        // Port 0 for both servers lets the system pick free ports, so the URLs are known only
        // after start returns.
        service = SpeechService.start(0, 0);
        // Points speech traffic at this service's WebSocket; translation instead gets
        // service.translatorUrl inside its config.
        System.setProperty(SpeechService.HOST_SETTING, service.speechUrl);
        engine = new Engine();
        engine.attach(AzureSpeechPlugin.class.getName());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(SpeechService.HOST_SETTING);
        service.close();
    }

    /**
     * Values are inserted unescaped: a Java "k\\ney" reaches the JSON as the escape \n and decodes
     * to a newline, which the last translation test relies on. For example
     * data("AzureSpeechAsrConfig", "key", "local", "en-US", null) gives {"$pigeon":
     * "...core.AzureSpeechAsrConfig", "fields": ["key", "local", "en-US", null]}.
     */
    private static String data(String type, Object... fields) {
        List<String> json = new ArrayList<>();
        for (Object f : fields) {
            // null and text starting with [ or { go in raw as JSON; anything else becomes a quoted
            // string.
            json.add(f == null || f.toString().startsWith("[") || f.toString().startsWith("{") ? String.valueOf(f) : "\"" + f + "\"");
        }
        return "{\"$pigeon\": \"" + CORE + type + "\", \"fields\": [" + String.join(", ", json) + "]}";
    }

    /**
     * Scans while holding engine.out's lock and returns a copy, so callers can count and join the
     * lines without holding the lock.
     */
    private List<String> lines(String prefix) {
        List<String> found = new ArrayList<>();
        synchronized (engine.out) {
            for (String line : engine.out) {
                if (line.startsWith("<< " + prefix)) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    /** Lets the looper and the service run until a line towards Dart starting with prefix and holding text shows, or 30 s pass. */
    private void await(String prefix, String text) throws Exception {
        // 300 rounds of 100 ms give the 30 s limit. On timeout it returns silently and the
        // caller's assertion fails instead. An empty text matches any line with the prefix.
        for (int i = 0; i < 300 && lines(prefix).stream().noneMatch(l -> l.contains(text)); i++) {
            engine.waitFor(100);
        }
    }

    /** Writes the WAV less its last trim bytes in chunks, commits, then stops: one completion is sent. */
    private void recognize(String config, int chunk, int trim) throws Exception {
        String asr = P + "AzureSpeechAsrAsrHostApi.";
        engine.run("pigeon " + asr + "initialize [\"a\"]");
        engine.run("pigeon " + asr + "start [\"a\", " + config + "]");
        engine.waitFor(500); // one language drops audio written before its recognizer has started
        byte[] wav = Files.readAllBytes(Paths.get(WAV));
        // Sends bytes [0, length - trim) in chunk-sized pieces, the last one shorter; with chunk 1
        // << 20 a file under 1 MiB goes in one write.
        for (int at = 0; at < wav.length - trim; at += chunk) {
            byte[] part = Arrays.copyOfRange(wav, at, Math.min(wav.length - trim, at + chunk));
            // Audio travels as an AudioData field {"$bytes": base64}, parsed into objects and
            // handed to engine.pigeon rather than written as a text command.
            engine.pigeon(asr + "write", Arrays.asList("a", Engine.parse(data("AudioData", "{\"$bytes\": \""
                    + android.util.Base64.encodeToString(part, android.util.Base64.NO_WRAP) + "\"}"))));
            engine.waitFor(50);
        }
        // Waits for a non-final result ending in "time is it", so commit is sent only after the
        // first phrase has been heard.
        await(P + "AzureSpeechAsrAsrFlutterApi.onResult", "time is it\", false");
        engine.run("pigeon " + asr + "commit [\"a\"]");
        // Waits for a line holding "true", the completion that commit should bring.
        await(P + "AzureSpeechAsrAsrFlutterApi.onResult", "true");
        // The pauses after commit and after stop give a second completion time to arrive, so the
        // count of exactly one below can catch duplicates.
        engine.waitFor(1500);
        engine.run("pigeon " + asr + "stop [\"a\"]");
        engine.waitFor(1500);
        results = String.join("\n", lines(P + "AzureSpeechAsrAsrFlutterApi.onResult"));
        // The joined results are the failure message, so a failing run shows every onResult line.
        assertEquals(results, 1, lines(P + "AzureSpeechAsrAsrFlutterApi.onResult [AsrResult[\"a\", 2L, \"\", true").size());
    }

    private void has(String regex) {
        // find rather than matches, so the pattern may match inside any of the joined lines.
        assertTrue(results, java.util.regex.Pattern.compile(regex).matcher(results).find());
    }

    @Test
    public void recognitionGivesPartialAndFinalWordsAndOneCompletion() throws Exception {
        recognize(data("AzureSpeechAsrConfig", "key", "local", "en-US", null), 1 << 20, 0);
        has("\\[AsrResult\\[\"a\", 1L, \"what time\", false, null, null]]");
        // [a-z ]* accepts any lowercase words before the phrase's end.
        has("\\[AsrResult\\[\"a\", 2L, \"[a-z ]*time is it\", false, null, null]]");
        has("\\[AsrResult\\[\"a\", 2L, \"[a-z ]*nice today\", false, null, null]]");
    }

    @Test
    public void autoDetectRestartsAfterEachPhraseKeepsTheAudioMeanwhileAndCompletesOnce() throws Exception {
        // Audio in 0.1 s chunks, as a microphone gives it: the second phrase arrives while the recognizer restarts,
        // and ends with the audio (its trailing 0.5 s left out), so it is recognized after commit.
        recognize(data("AzureSpeechAsrConfig", "key", "local", null, "[\"en-US\", \"de-DE\"]"), 3200, 16000);
        // The last field is en-US because the service reports that language for every phrase, so
        // this checks the plugin carries it through on the auto-detect path.
        has("2L, \"[a-z ]*time is it\", false, null, \"en-US\"]]");
        has("2L, \"[a-z ]*nice today\", false, null, \"en-US\"]]");
    }

    @Test
    public void autoDetectCommittedWhileItRestartsStartsNoRecognizerAfterward() throws Exception {
        // The recording at once: commit comes while the recognizer restarts after the first phrase.
        recognize(data("AzureSpeechAsrConfig", "key", "local", null, "[\"en-US\", \"de-DE\"]"), 1 << 20, 0);
    }

    @Test
    public void synthesisGivesPcmChunksAndOneCompletion() throws Exception {
        String tts = P + "AzureSpeechAsrTtsHostApi.";
        engine.run("pigeon " + tts + "initialize [\"t\"]");
        engine.run("pigeon " + tts + "start [\"t\", " + data("AzureSpeechTtsConfig", "key", "local", "en-US-JennyNeural", "Hello there, this is a test.") + "]");
        // engine.last gives the latest line with the prefix: start replies [null] before any
        // result arrives.
        assertEquals("<< " + tts + "start reply [null]", engine.last("<< " + tts + "start"));
        await(P + "AzureSpeechAsrTtsFlutterApi.onResult", "true");
        // More than two 1L chunks with bytes, then exactly one 2L completion with null audio.
        assertTrue(lines(P + "AzureSpeechAsrTtsFlutterApi.onResult [AzureSpeechAsrTtsResult[\"t\", 1L, bytes[").size() > 2);
        assertEquals(1, lines(P + "AzureSpeechAsrTtsFlutterApi.onResult [AzureSpeechAsrTtsResult[\"t\", 2L, null, true").size());
        assertTrue(lines(P + "AzureSpeechAsrTtsFlutterApi.onError").isEmpty());
    }

    @Test
    public void stopOrDisposeWhileSpeakingEndsTheSynthesisAtOnce() throws Exception {
        String tts = P + "AzureSpeechAsrTtsHostApi.";
        String result = P + "AzureSpeechAsrTtsFlutterApi.onResult [AzureSpeechAsrTtsResult[\"";
        // Some 13 minutes of speech (over 3000 chunks of 0.25 s), which the service takes seconds to make.
        String text = String.join(" ", java.util.Collections.nCopies(400, "Hello there, this is a test."));
        // Both endings run on the same engine, each under its own id, so lines from one never
        // match the other's prefix.
        for (String end : new String[] {"stop", "dispose"}) {
            engine.run("pigeon " + tts + "initialize [\"" + end + "\"]");
            engine.run("pigeon " + tts + "start [\"" + end + "\", " + data("AzureSpeechTtsConfig", "key", "local", "en-US-JennyNeural", text) + "]");
            // Waits for the first audio chunk, so stop or dispose lands while synthesis is still
            // running.
            engine.run("await << " + result + end + "\", 1L");
            engine.run("pigeon " + tts + end + " [\"" + end + "\"]");
            await(result + end + "\", 2L", "true");
            // Far fewer than the more than 3000 chunks the whole text would give, so the synthesis
            // ended soon after the call.
            assertTrue(end, lines(result + end + "\", 1L").size() < 1500);
        }
        assertTrue(lines(P + "AzureSpeechAsrTtsFlutterApi.onError").isEmpty());
    }

    @Test
    public void synthesisWithoutTheServiceReportsItsFailureOnce() throws Exception {
        // With the service closed the plugin's connection fails, which must end in one onError and
        // still one completion.
        service.close();
        String tts = P + "AzureSpeechAsrTtsHostApi.";
        engine.run("pigeon " + tts + "initialize [\"t\"]");
        engine.run("pigeon " + tts + "start [\"t\", " + data("AzureSpeechTtsConfig", "key", "local", "en-US-JennyNeural", "Hello") + "]");
        await(P + "AzureSpeechAsrTtsFlutterApi.onResult", "true");
        // Leaves time for a second onError to show before counting.
        engine.waitFor(1000);
        assertEquals(1, lines(P + "AzureSpeechAsrTtsFlutterApi.onError [\"t\", ").size());
        // A fresh service, so tearDown's close has a running one.
        service = SpeechService.start(0, 0);
    }

    @Test
    public void translationGivesTheSpanishText() throws Exception {
        String tr = P + "TranslateHostApi.";
        engine.run("pigeon " + tr + "initialize [\"x\"]");
        engine.run("pigeon " + tr + "translate [\"x\", " + data("AzureSpeechTranslateConfig", "key", "local", service.translatorUrl, "Good morning", "en", "es") + "]");
        // An empty text waits for the first TranslateFlutterApi line of either kind.
        await(P + "TranslateFlutterApi", "");
        assertEquals("<< " + P + "TranslateFlutterApi.onResult [AzureSpeechTranslateResult[\"x\", 2L, \"Buenos días\", null, \"en\", \"es\", \"Good morning\"]]",
                engine.last("<< " + P + "TranslateFlutterApi"));
    }

    @Test
    public void translationErrorsReachDartAndAThrowingCallRepliesWithTheErrorEnvelope() throws Exception {
        String tr = P + "TranslateHostApi.";
        engine.run("pigeon " + tr + "initialize [\"x\"]");
        // A pair apertium lacks: the service answers HTTP 400.
        engine.run("pigeon " + tr + "translate [\"x\", " + data("AzureSpeechTranslateConfig", "key", "local", service.translatorUrl, "Good morning", "en", "fr") + "]");
        await(P + "TranslateFlutterApi", "");
        assertEquals("<< " + P + "TranslateFlutterApi.onError [\"x\", \"Translator HTTP 400\"]", engine.last("<< " + P + "TranslateFlutterApi"));
        // A translator that is not running.
        String closed = service.translatorUrl;
        service.close();
        engine.run("pigeon " + tr + "translate [\"x\", " + data("AzureSpeechTranslateConfig", "key", "local", closed, "Good morning", "en", "es") + "]");
        await(P + "TranslateFlutterApi.onError", "Failed to connect");
        assertTrue(engine.last("<< " + P + "TranslateFlutterApi").contains("Failed to connect to /127.0.0.1:"));
        service = SpeechService.start(0, 0);
        // A key that is no valid header value throws inside the call: the reply is [code, message, details].
        engine.run("pigeon " + tr + "translate [\"x\", " + data("AzureSpeechTranslateConfig", "k\\ney", "local", closed, "Good morning", "en", "es") + "]");
        assertTrue(engine.last("<< " + tr + "translate reply"),
                engine.last("<< " + tr + "translate reply").startsWith("<< " + tr + "translate reply [\"IllegalArgumentException\", \"java.lang.IllegalArgumentException: Unexpected char 0x0a"));
    }
}
