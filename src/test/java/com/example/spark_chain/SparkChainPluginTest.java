/*
 * Exercises the speech plugin end to end through the Engine harness. It covers the method channel
 * spark_chain and the pigeon host APIs under dev.flutter.pigeon.spark_chain. Replies and callbacks
 * arrive asynchronously, so most checks go through await, which polls engine.out for a line with a
 * given prefix and text. Most tests call init first, because SDK-dependent calls answer
 * SDK_NOT_INITIALIZED until initSDK succeeds. The WAV recording is the shared audio input, and a
 * status of 2 or 3 picks the last callback of a session.
 */
package com.example.spark_chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import example.Engine;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SparkChainPluginTest {
    /** 16 kHz English speech, "front right", made by the build from alsa-utils' recording. */
    static final String WAV = "{\"$file\": \"target/speech/front_right.wav\"}";
    /**
     * V3 starts pigeon commands on the spark_chain channel names. CORE opens a JSON object that
     * names a data class and gives its fields by position.
     */
    static final String V3 = "pigeon dev.flutter.pigeon.spark_chain.";
    static final String CORE = "{\"$pigeon\": \"com.example.spark_chain.v3.core.";

    final Engine engine = new Engine();

    @Before
    public void attach() {
        engine.attach(SparkChainPlugin.class.getName());
    }

    /** Waits up to 15 s for a printed line starting with prefix and containing text. */
    String await(String prefix, String text) throws Exception {
        // 150 rounds of 100 ms give the 15 s limit. The lock on engine.out keeps the scan from
        // overlapping with a line being added.
        for (int i = 0; i < 150; i++) {
            engine.waitFor(100);
            synchronized (engine.out) {
                for (String line : engine.out) {
                    if (line.startsWith(prefix) && line.contains(text)) {
                        return line;
                    }
                }
            }
        }
        // The failure message includes every printed line, to show what did arrive.
        throw new AssertionError("no " + prefix + " ... " + text + " in " + engine.out);
    }

    void init() throws Exception {
        engine.run("call spark_chain initSDK {\"uid\": \"u\"}");
        await("<< spark_chain initSDK", "success 0");
    }

    @Test
    public void everyCallButTheSdkOnesWaitsForInitSdkAndUnInitSdkClosesItAgain() throws Exception {
        // unInitSDK is answered with a success even before any initSDK.
        engine.run("call spark_chain unInitSDK");
        await("<< spark_chain unInitSDK", "success");
        engine.run("call spark_chain getPlatformVersion");
        assertEquals("<< spark_chain getPlatformVersion success \"Android 15\"", engine.last("<< spark_chain getPlatformVersion"));
        engine.run("call spark_chain ttsStop");
        // ttsStop fails at once before init, so last is enough here without await.
        assertTrue(engine.last("<< spark_chain ttsStop").contains("error \"SDK_NOT_INITIALIZED\""));
        init();
        engine.run("call spark_chain ttsStop");
        await("<< spark_chain ttsStop", "success 0");
        // Clearing out lets the next await see only the new unInitSDK reply, not the one from the
        // start of the test.
        engine.out.clear();
        engine.run("call spark_chain unInitSDK");
        await("<< spark_chain unInitSDK", "success 0");
        engine.run("call spark_chain unInitSDK");
        // A second unInitSDK answers -1, and asrInit is then refused again, so the SDK is closed.
        await("<< spark_chain unInitSDK", "success -1");
        engine.run("call spark_chain asrInit");
        assertTrue(engine.last("<< spark_chain asrInit").contains("SDK_NOT_INITIALIZED"));
    }

    @Test
    public void asrOfAnEnglishRecordingGivesItsWordsAsTheFinalResult() throws Exception {
        init();
        // eos 800 is part of the request; the next test shows that asrStart fails without it.
        engine.run("call spark_chain asrStart {\"lan\": \"en_us\", \"aue\": \"raw\", \"eos\": 800}");
        // $file makes the harness send the file's bytes as the data argument.
        engine.run("call spark_chain asrWrite {\"data\": " + WAV + "}");
        engine.run("call spark_chain asrCommit");
        String result = await("<< spark_chain onAsrResult", "status=2");
        // The final result is the line with status=2, and its data holds the recognised words.
        assertTrue(result, result.contains("data=\"front right\""));
    }

    @Test
    public void asrStartWithoutEosEndsAsAsyncError() throws Exception {
        init();
        engine.run("call spark_chain asrStart {\"lan\": \"en_us\", \"aue\": \"raw\"}");
        // The failure comes back as a delayed error reply to asrStart itself, not as a callback.
        await("<< spark_chain asrStart", "error \"ASYNC_ERROR\"");
    }

    @Test
    public void translationGivesTheSpanishTextAndALackingPairTheServiceError() throws Exception {
        init();
        engine.run("call spark_chain translateStart {\"from\": \"en\", \"to\": \"es\", \"data\": \"Good morning\", \"userinfo\": \"a\"}");
        String result = await("<< spark_chain onTranslateResult", "userinfo=\"a\"");
        assertTrue(result, result.contains("dstText=\"Buenos días\""));
        engine.run("call spark_chain translateStart {\"from\": \"cn\", \"to\": \"en\", \"data\": \"Good morning\", \"userinfo\": \"b\"}");
        // A language pair the service lacks reports its error through onTranslateError, matched by
        // userinfo.
        assertTrue(await("<< spark_chain onTranslateError", "userinfo=\"b\"").contains("code=18002"));
        engine.run("call spark_chain translateStart {\"from\": \"en\", \"to\": \"es\", \"data\": \"\", \"userinfo\": \"c\"}");
        // Empty data is refused by translateStart's own reply, 18001, and no callback is awaited.
        await("<< spark_chain translateStart", "success 18001");
    }

    @Test
    public void translateStartWithoutFromLeavesLaterTranslationsWorking() throws Exception {
        init();
        engine.run("call spark_chain translateStart {\"to\": \"es\", \"data\": \"Good morning\", \"userinfo\": \"a\"}");
        await("<< spark_chain onTranslateError", "userinfo=\"a\"");
        // After the failed session, a well-formed request still gets its result.
        engine.run("call spark_chain translateStart {\"from\": \"en\", \"to\": \"es\", \"data\": \"Good morning\", \"userinfo\": \"b\"}");
        assertTrue(await("<< spark_chain onTranslateResult", "userinfo=\"b\"").contains("dstText=\"Buenos días\""));
    }

    @Test
    public void ttsSendsAudioChunksUpToAFinalStatus() throws Exception {
        init();
        engine.run("call spark_chain ttsStart {\"vcn\": \"x\", \"aue\": \"raw\", \"pitch\": 50, \"speed\": 50, \"volume\": 50, \"text\": \"Hello\", \"tag\": \"t\", \"decode\": 0}");
        // The tag given to ttsStart comes back on the final onTTSResult.
        assertTrue(await("<< spark_chain onTTSResult", "status=2").contains("tag=\"t\""));
    }

    @Test
    public void opusWbAudioLosesTheTwoByteHeaderOfEachFrameAcrossChunks() throws Exception {
        init();
        engine.run("call spark_chain ttsStart {\"vcn\": \"x\", \"aue\": \"opus-wb\", \"pitch\": 50, \"speed\": 50, \"volume\": 50, \"text\": \"Hello, this is a test\", \"tag\": \"t\", \"decode\": 0}");
        await("<< spark_chain onTTSResult", "status=2");
        int in = 0;
        int out = 0;
        List<String> lines = new ArrayList<>(engine.out);
        for (String line : lines) {
            // Each result line reports audio=bytes[n] for the output and len=m for the input of
            // that chunk.
            Matcher m = Pattern.compile("audio=bytes\\[(\\d+)].*len=(\\d+)").matcher(line);
            if (line.startsWith("<< spark_chain onTTSResult") && m.find()) {
                // Frames are dropped whole, so every chunk's output is a multiple of 40 bytes.
                assertEquals(0, Integer.parseInt(m.group(1)) % 40);
                out += Integer.parseInt(m.group(1));
                in += Integer.parseInt(m.group(2));
            }
        }
        // More than 2000 input bytes means many frames spread over several chunks.
        assertTrue(in > 2000);
        // 40 of every 42 input bytes survive. For example, 2100 bytes in are 50 frames, which
        // gives 2000 bytes out.
        assertEquals(in / 42 * 40, out);
    }

    @Test
    public void autoRtAsrGivesTheWordsWithTheirDetectedLanguage() throws Exception {
        init();
        // The type autoRtAsr selects the mode whose final result also carries detectedLang.
        engine.run("call spark_chain rtAsrStart {\"type\": \"autoRtAsr\", \"from\": \"en\", \"to\": \"es\", \"aue\": \"raw\"}");
        engine.run("call spark_chain rtAsrWrite {\"type\": \"autoRtAsr\", \"data\": " + WAV + "}");
        engine.run("call spark_chain rtAsrCommit {\"type\": \"autoRtAsr\"}");
        String result = await("<< spark_chain onRtAsrResult", "status=2");
        assertTrue(result, result.contains("data=\"front right\", detectedLang=\"en\""));
    }

    @Test
    public void anyOtherRtAsrTypeTranslatesTheFinalText() throws Exception {
        init();
        // Start and write give no type; the commit uses type translate.
        engine.run("call spark_chain rtAsrStart {\"from\": \"en\", \"to\": \"es\", \"aue\": \"raw\"}");
        engine.run("call spark_chain rtAsrWrite {\"data\": " + WAV + "}");
        engine.run("call spark_chain rtAsrCommit {\"type\": \"translate\"}");
        String result = await("<< spark_chain onRtAsrResult", "status=3");
        // The final status=3 line holds the translation in dst, with transStatus=2.
        assertTrue(result, result.contains("dst=\"Derecho de frente\""));
        assertTrue(result, result.contains("transStatus=2"));
    }

    @Test
    public void speechOfAnotherLanguageThanTheSourceStillEndsWithStatus3() throws Exception {
        init();
        engine.run("call spark_chain rtAsrStart {\"from\": \"es\", \"to\": \"en\", \"aue\": \"raw\"}");
        engine.run("call spark_chain rtAsrWrite {\"data\": " + WAV + "}");
        engine.run("call spark_chain rtAsrCommit {\"type\": \"translate\"}");
        String result = await("<< spark_chain onRtAsrResult", "status=3");
        // English speech against a Spanish source yields empty data, but the session still ends
        // with status 3.
        assertTrue(result, result.contains("data=\"\""));
    }

    @Test
    public void rtAsrWritesGoToTheModeTheirTypeNames() throws Exception {
        init();
        engine.run("call spark_chain rtAsrStart {\"type\": \"autoRtAsr\", \"from\": \"en\", \"to\": \"es\", \"aue\": \"raw\"}");
        // The write names translate while the session runs as autoRtAsr, so its audio does not
        // reach this session and the final data is empty.
        engine.run("call spark_chain rtAsrWrite {\"type\": \"translate\", \"data\": " + WAV + "}");
        engine.run("call spark_chain rtAsrCommit {\"type\": \"autoRtAsr\"}");
        assertTrue(await("<< spark_chain onRtAsrResult", "status=2").contains("data=\"\""));
    }

    @Test
    public void v3AsrGivesTheFinalWordsAndRefusesAnInstanceNotInitialized() throws Exception {
        init();
        // The AsrConfig fields are given in order, and $long makes the harness send 800 as a Long.
        String config = CORE + "AsrConfig\", \"fields\": [\"en_us\", \"mandarin\", {\"$long\": 800}, \"raw\"]}";
        engine.run(V3 + "AsrHostApi.start [\"none\", " + config + "]");
        // Starting instance none before initializing it ends in an onError callback for that id.
        await("<< dev.flutter.pigeon.spark_chain.AsrFlutterApi.onError", "[\"none\", \"实例未初始化\"]");
        engine.run(V3 + "AsrHostApi.initialize [\"a\"]");
        engine.run(V3 + "AsrHostApi.start [\"a\", " + config + "]");
        engine.run(V3 + "AsrHostApi.write [\"a\", " + CORE + "AudioData\", \"fields\": [" + WAV + "]}]");
        engine.run(V3 + "AsrHostApi.commit [\"a\"]");
        // Status 2L together with true marks the last result for instance a.
        await("<< dev.flutter.pigeon.spark_chain.AsrFlutterApi.onResult", "AsrResult[\"a\", 2L, \"front right\", true, null]");
    }

    @Test
    public void v3TtsDecodesOpusWbToPcmUpToTheCompletedResult() throws Exception {
        init();
        engine.run(V3 + "TtsHostApi.initialize [\"t\"]");
        engine.run(V3 + "TtsHostApi.start [\"t\", " + CORE + "TtsConfig\", \"fields\": [\"x\", \"opus-wb\", {\"$long\": 50}, {\"$long\": 50}, {\"$long\": 50}, \"Hello\", \"g\", true]}]");
        // Waits for the result whose trailing fields are true and null.
        String result = await("<< dev.flutter.pigeon.spark_chain.TtsFlutterApi.onResult", "true, null]");
        Matcher pcm = Pattern.compile("bytes\\[(\\d+)]").matcher(result);
        assertTrue(pcm.find());
        // The decoded PCM length is a multiple of 640 bytes.
        assertEquals(0, Integer.parseInt(pcm.group(1)) % 640);
    }

    @Test
    public void v3TranslateGivesTheSpanishTextWithItsUserInfo() throws Exception {
        init();
        engine.run(V3 + "TranslateHostApi.initialize [\"r\"]");
        engine.run(V3 + "TranslateHostApi.translate [\"r\", " + CORE + "TranslateConfig\", \"fields\": [\"en\", \"es\", \"Good morning\", \"i\"]}]");
        // The userinfo i comes back as the last field of TranslateResult, after the translated
        // text.
        await("<< dev.flutter.pigeon.spark_chain.TranslateFlutterApi.onResult", "TranslateResult[\"r\", 2L, \"Buenos días\", \"i\"]");
    }

    @Test
    public void v3RtAsrGivesPartialThenFinalWordsWithTheirTranslation() throws Exception {
        init();
        engine.run(V3 + "SparkChainSDKHostApi.initialize [\"u\"]");
        // SparkChainSDKHostApi.initialize replies at once with [null], so last is enough here
        // without waiting.
        assertEquals("<< dev.flutter.pigeon.spark_chain.SparkChainSDKHostApi.initialize reply [null]", engine.last("<< dev.flutter.pigeon.spark_chain.SparkChainSDKHostApi"));
        engine.run(V3 + "RtAsrHostApi.initialize [\"s\"]");
        engine.run(V3 + "RtAsrHostApi.start [\"s\", " + CORE + "RtAsrConfig\", \"fields\": [\"en\", \"es\", \"raw\"]}]");
        engine.run(V3 + "RtAsrHostApi.write [\"s\", " + CORE + "AudioData\", \"fields\": [" + WAV + "]}]");
        engine.run(V3 + "RtAsrHostApi.commit [\"s\"]");
        // A partial result with status 1L and no translation comes first; the final one with
        // status 2L carries the translated text.
        await("<< dev.flutter.pigeon.spark_chain.RtAsrFlutterApi.onResult", "RtAsrResult[\"s\", 1L, \"front right\", null, false, null]");
        await("<< dev.flutter.pigeon.spark_chain.RtAsrFlutterApi.onResult", "RtAsrResult[\"s\", 2L, \"front right\", \"Derecho de frente\", true, null]");
        engine.run(V3 + "RtAsrHostApi.write [\"s\", " + CORE + "AudioData\", \"fields\": [" + WAV + "]}]");
        // A write after the final result ends in an onError callback for the session.
        await("<< dev.flutter.pigeon.spark_chain.RtAsrFlutterApi.onError", "RTASR实例未运行");
        // No result with status 0L was ever sent for instance s.
        assertNull(engine.last("<< dev.flutter.pigeon.spark_chain.RtAsrFlutterApi.onResult [RtAsrResult[\"s\", 0L"));
    }
}
