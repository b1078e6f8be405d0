/*
 * Drives the record plugin's method channel and its flutter_pcm_sound channel through Engine. It
 * creates recorder r, grants the microphone, and records to WAV and raw PCM files. It also streams
 * microphone chunks over an event channel and plays fed PCM. State and stream events go to event
 * channels, so the tests send listen before starting. The received helper turns the lines of one
 * event channel into the sequence a Dart listener would get.
 */
package com.selrinor.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import example.Engine;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {
    /**
     * STATES and STREAM end in r, the recorderId that every call here uses.
     */
    private static final String REC = "com.selrinor.record/messages";
    private static final String PCM = "flutter_pcm_sound/methods";
    private static final String STATES = "com.selrinor.record/events/r";
    private static final String STREAM = "com.selrinor.record/eventsRecord/r";
    private final Engine engine = new Engine();

    private String call(String channel, String method, String json) throws Exception {
        engine.run("call " + channel + " " + method + " " + json);
        return engine.last("<< " + channel + " " + method);
    }

    /**
     * Starts recorder r at 16 kHz mono with the given encoder and returns the start reply, so
     * error answers can be compared.
     */
    private String start(File file, String encoder) throws Exception {
        return call(REC, "start", "{\"recorderId\": \"r\", \"path\": \"" + file + "\", \"encoder\": \"" + encoder
                + "\", \"sampleRate\": 16000, \"numChannels\": 1}");
    }

    @Test
    public void recordsTheMicrophoneIntoAWavWhoseHeaderGivesTheRecordedLength() throws Exception {
        engine.attach(RecordManager.class.getName());
        call(REC, "create", "{\"recorderId\": \"r\"}");
        // With request false the answer stays false until the grant command gives RECORD_AUDIO.
        assertEquals("<< " + REC + " hasPermission success false",
                call(REC, "hasPermission", "{\"recorderId\": \"r\", \"request\": false}"));
        engine.run("grant android.permission.RECORD_AUDIO");
        assertEquals("<< " + REC + " hasPermission success true", call(REC, "hasPermission", "{\"recorderId\": \"r\"}"));
        File wav = new File(engine.activity.getCacheDir(), "a.wav");

        start(wav, "wav");
        engine.waitFor(300);
        // stop works from the paused state and replies with the file's path.
        call(REC, "pause", "{\"recorderId\": \"r\"}");
        assertEquals("<< " + REC + " isPaused success true", call(REC, "isPaused", "{\"recorderId\": \"r\"}"));
        assertEquals("<< " + REC + " stop success \"" + wav + "\"", call(REC, "stop", "{\"recorderId\": \"r\"}"));

        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // A plain PCM WAV header is 44 bytes, so the rest of the file is sample data. More than
        // 3200 bytes means over 100 ms at 16000 samples per second of two bytes each.
        int data = bytes.capacity() - 44;
        assertTrue(data > 16000 * 2 / 10);
        assertEquals("RIFF", new String(bytes.array(), 0, 4));
        // The RIFF size counts everything after the first 8 bytes, which is 36 header bytes plus
        // the data. Format 1 is PCM, and the byte rate is 16000 × 1 channel × 2 bytes = 32000.
        assertEquals(36 + data, bytes.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes.array(), 8, 8));
        assertEquals(1, bytes.getShort(22));
        assertEquals(16000, bytes.getInt(24));
        assertEquals(32000, bytes.getInt(28));
        assertEquals(16, bytes.getShort(34));
        assertEquals(data, bytes.getInt(40));
        // The tone at half of full scale: the peak is -6 dBFS.
        String amplitude = call(REC, "getAmplitude", "{\"recorderId\": \"r\"}");
        // -6.02 dB is 20·log10(0.5).
        assertTrue(amplitude, amplitude.contains("max=-6.02"));
    }

    @Test
    public void rawPcmHasNoHeaderCancelDeletesAndAnEncoderItLacksAnswersAnError() throws Exception {
        engine.attach(RecordManager.class.getName());
        call(REC, "create", "{\"recorderId\": \"r\"}");
        File pcm = new File(engine.activity.getCacheDir(), "a.pcm");
        start(pcm, "pcm16bits");
        engine.waitFor(200);
        call(REC, "stop", "{\"recorderId\": \"r\"}");
        byte[] raw = Files.readAllBytes(pcm.toPath());
        // Raw PCM16 has an even length, made of whole two-byte samples, and does not begin with a
        // RIFF header.
        assertTrue(raw.length > 0 && raw.length % 2 == 0);
        assertFalse(new String(raw, 0, 4).equals("RIFF"));

        File wav = new File(engine.activity.getCacheDir(), "b.wav");
        start(wav, "wav");
        assertEquals("<< " + REC + " isRecording success true", call(REC, "isRecording", "{\"recorderId\": \"r\"}"));
        // cancel stops a recording in progress and deletes its file.
        call(REC, "cancel", "{\"recorderId\": \"r\"}");
        assertFalse(wav.exists());

        // aacLc is not available here, so start answers an error with code record and the recorder
        // stays idle.
        assertTrue(start(new File(engine.activity.getCacheDir(), "c.m4a"), "aacLc").startsWith("<< " + REC + " start error \"record\""));
        assertEquals("<< " + REC + " isRecording success false", call(REC, "isRecording", "{\"recorderId\": \"r\"}"));
    }

    /** What Dart's listener of an event channel has received, in order. */
    private List<String> received(String channel) {
        synchronized (engine.out) {
            // Locks engine.out because stream events may be appended from another thread while it
            // is read. Listen lines are dropped, and the prefix cut covers "<< ", the channel and
            // the following space.
            return engine.out.stream().filter(l -> l.startsWith("<< " + channel + " ") && !l.contains(" listen "))
                    .map(l -> l.substring(channel.length() + 4)).collect(Collectors.toList());
        }
    }

    @Test
    public void theStateChannelGetsEachNewStateAndDisposeEndsIt() throws Exception {
        engine.attach(RecordManager.class.getName());
        call(REC, "create", "{\"recorderId\": \"r\"}");
        engine.run("listen " + STATES);
        start(new File(engine.activity.getCacheDir(), "a.wav"), "wav");
        for (String method : new String[] {"pause", "resume", "stop", "dispose"}) {
            call(REC, method, "{\"recorderId\": \"r\"}");
        }
        // start, pause, resume and stop each send one state (1, 0, 1 and 2 in turn), and dispose
        // closes the channel.
        assertEquals(List.of("event 1", "event 0", "event 1", "event 2", "end of stream"), received(STATES));
    }

    @Test
    public void startStreamSendsTheMicrophoneUntilStopAndAnswersStartsEncoderError() throws Exception {
        engine.attach(RecordManager.class.getName());
        call(REC, "create", "{\"recorderId\": \"r\"}");
        engine.run("listen " + STREAM);
        String config = "{\"recorderId\": \"r\", \"encoder\": \"pcm16bits\", \"sampleRate\": 16000, \"numChannels\": 1}";
        assertEquals("<< " + REC + " startStream success null", call(REC, "startStream", config));
        engine.waitFor(800);
        call(REC, "stop", "{\"recorderId\": \"r\"}");
        List<String> chunks = received(STREAM);
        // At least two chunks arrive in 800 ms, and each has an even length, so whole 16-bit
        // samples are sent.
        assertTrue(chunks.toString(), chunks.size() >= 2 && chunks.stream().allMatch(c -> c.matches("event bytes\\[\\d*[02468]]")));
        engine.waitFor(500);
        // None after stop's reply, not even a read that stop waited for.
        List<String> afterStop = engine.out.subList(engine.out.indexOf("<< " + REC + " stop success null"), engine.out.size());
        assertFalse(afterStop.toString(), afterStop.stream().anyMatch(l -> l.startsWith("<< " + STREAM)));

        String aac = call(REC, "startStream", config.replace("pcm16bits", "aacLc"));
        // startStream with aacLc answers the same error as start does, apart from the method name.
        assertEquals(start(new File(engine.activity.getCacheDir(), "a.m4a"), "aacLc").replace(" start ", " startStream "), aac);
        call(REC, "dispose", "{\"recorderId\": \"r\"}");
        // The entry right after the chunks read at stop is end of stream, so no chunk came in
        // between and dispose closed the stream.
        assertEquals("end of stream", received(STREAM).get(chunks.size()));
    }

    @Test
    public void playsFedPcmAndAnswersAgainAfterRelease() throws Exception {
        engine.attach(RecordManager.class.getName());
        // feed before setup is refused with code Setup.
        assertEquals("<< " + PCM + " feed error \"Setup\" \"must call setup first\" null",
                call(PCM, "feed", "{\"buffer\": {\"$bytes\": \"AAAA\"}}"));
        String setup = "{\"sample_rate\": 16000, \"num_channels\": 1}";
        call(PCM, "setup", setup);
        // setup and startplay reply asynchronously, so await blocks until their reply line
        // appears.
        engine.await("<< " + PCM + " setup success true");
        call(PCM, "startplay", "");
        engine.await("<< " + PCM + " startplay success true");
        String buffer = "{\"buffer\": {\"$bytes\": \"" + "A".repeat(600) + "\"}}";
        assertEquals("<< " + PCM + " feed success true", call(PCM, "feed", buffer));
        // OnFeedSamples with zero remaining frames shows that every fed frame was played.
        engine.await("<< " + PCM + " OnFeedSamples {remaining_frames=0L}");

        call(PCM, "release", "");
        // Clearing the output keeps await from matching the first setup's reply, so the second
        // setup must answer again after release.
        engine.out.clear();
        call(PCM, "setup", setup);
        engine.await("<< " + PCM + " setup success true");
        call(PCM, "release", "");
    }
}
