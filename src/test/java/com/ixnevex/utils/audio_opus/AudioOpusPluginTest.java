/*
 * Drives the audio_opus channel through Engine as the host would. One test creates a 16 kHz mono
 * codec, encodes a generated tone, decodes the packet and destroys the codec, checking each reply
 * line. The other sends encode and decode without data. Replies are read back with engine.last, by
 * the prefix of the reply line.
 */
package com.ixnevex.utils.audio_opus;

import static org.junit.Assert.assertEquals;

import example.Engine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioOpusPluginTest {
    private final Engine engine = new Engine();

    @Test
    public void twentyMillisecondsOfAToneEncodeToOpusAndDecodeToPcmOfTheSameLength() throws Exception {
        AudioOpusPlugin plugin = (AudioOpusPlugin) engine.attach(AudioOpusPlugin.class.getName());
        engine.run("call audio_opus create {\"sampleRate\": 16000, \"channels\": 1}");
        assertEquals("<< audio_opus create success 0", engine.last("<< audio_opus create"));
        // 20 ms at 16000 samples per second is 320 mono samples. At two bytes per 16-bit sample
        // that is 640 bytes, the length decode must give back.
        byte[] pcm = new byte[640];
        for (int i = 0; i < 320; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
            // Each sample is stored low byte first, as 16-bit little-endian PCM. The 8000 peak
            // stays well inside the short range.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        // Encode is called on the plugin object rather than through engine.run, so the packet
        // object itself can be kept. The one-slot array lets the anonymous Result write it.
        Object[] packet = new Object[1];
        plugin.onMethodCall(new MethodCall("encode", Map.of("data", pcm)), new MethodChannel.Result() {
            public void success(Object result) {
                packet[0] = result;
            }

            public void error(String code, String message, Object details) {
            }

            public void notImplemented() {
            }
        });
        engine.call("audio_opus", "decode", Map.of("data", packet[0]));
        assertEquals("<< audio_opus decode success bytes[640]", engine.last("<< audio_opus decode"));
        engine.run("call audio_opus destroy");
        assertEquals("<< audio_opus destroy success null", engine.last("<< audio_opus destroy"));
    }

    @Test
    public void encodeOrDecodeWithoutDataAnswersInvalidArgument() throws Exception {
        engine.attach(AudioOpusPlugin.class.getName());
        engine.run("call audio_opus encode {}");
        assertEquals("<< audio_opus encode error \"INVALID_ARGUMENT\" \"PCM data is null\" null", engine.last("<< audio_opus encode"));
        engine.run("call audio_opus decode {}");
        assertEquals("<< audio_opus decode error \"INVALID_ARGUMENT\" \"Opus data is null\" null", engine.last("<< audio_opus decode"));
    }
}
