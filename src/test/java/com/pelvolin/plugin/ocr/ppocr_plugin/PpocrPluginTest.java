/*
 * Runs the ppocr_plugin recognize call through Engine on example images. It checks the recognized
 * text, its four-point box and the error replies. The recognize helper polls the output until a
 * reply has come, since recognition answers asynchronously on the main thread. One test sends
 * eight calls at once on a first launch and expects all eight to recognize the line.
 */
package com.pelvolin.plugin.ocr.ppocr_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import example.Engine;
import example.RotatedBitmap;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RotatedBitmap.class)
public class PpocrPluginTest {
    private final Engine engine = new Engine();

    /** Calls recognize and waits for its reply, which comes back on the main thread. */
    private String recognize(String arguments) throws Exception {
        // Waits until two lines have been added after the call, polling up to 200 times every 50
        // ms (about 10 seconds), then reads the latest recognize reply.
        int before = engine.out.size();
        engine.run("call ppocr_plugin recognize " + arguments);
        for (int i = 0; i < 200 && engine.out.size() < before + 2; i++) {
            engine.waitFor(50);
        }
        return engine.last("<< ppocr_plugin recognize");
    }

    private static String box(String reply) {
        // Keeps only the bracketed point list that follows box=, so the boxes of two replies can
        // be compared as strings.
        return reply.replaceAll(".*box=(\\[[^]]*]).*", "$1");
    }

    @Test
    public void recognizesAPrintedLineWithItsBoxAndTurnsAnExifFileUprightFirst() throws Exception {
        engine.attach(PpocrPlugin.class.getName());
        // No "language": the plugin's default "ch".
        String bytes = recognize("{\"inputType\": \"bytes\", \"input\": {\"$file\": \"example/ocr-line.png\"}}");
        assertTrue(bytes, bytes.startsWith("<< ppocr_plugin recognize success {elapsedMs="));
        assertTrue(bytes, bytes.contains("direction=0, text=\"Hello from the OCR job\""));
        // The box must be exactly four points with whole-number coordinates, each printed as
        // x=N.0, y=N.0.
        assertTrue(bytes, box(bytes).matches("\\[(\\{x=\\d+\\.0, y=\\d+\\.0}(, )?){4}]"));
        // After the first recognition the models are extracted under files/ppocr_models, along
        // with a .version file.
        assertTrue(new File(engine.activity.getFilesDir(), "ppocr_models/.version").exists());

        String file = recognize("{\"inputType\": \"file\", \"input\": \"example/ocr-line-exif.jpg\", \"language\": \"en\"}");
        assertTrue(file, file.contains("text=\"Hello from the OCR job\""));
        // The EXIF-tagged JPEG gives the same box as the upright PNG, so the image is turned
        // upright before recognition.
        assertEquals(box(bytes), box(file));
    }

    @Test
    public void requestsArrivingTogetherOnFirstLaunchAllRecognize() throws Exception {
        engine.attach(PpocrPlugin.class.getName());
        for (int i = 0; i < 8; i++) {
            engine.run("call ppocr_plugin recognize {\"inputType\": \"file\", \"input\": \"example/ocr-line.png\", \"language\": \"en\"}");
        }
        // Polls up to 400 times every 50 ms (about 20 seconds) until eight ppocr_plugin lines have
        // appeared.
        for (int i = 0; i < 400 && engine.out.stream().filter(l -> l.startsWith("<< ppocr_plugin")).count() < 8; i++) {
            engine.waitFor(50);
        }
        // Extracting the models on first launch is not undone by a request that arrives meanwhile.
        assertEquals(engine.out.toString(), 8, engine.out.stream().filter(l -> l.contains("text=\"Hello from the OCR job\"")).count());
    }

    @Test
    public void aMissingInputTypeOrMissingModelsAnswerTheirErrorCodes() throws Exception {
        engine.attach(PpocrPlugin.class.getName());
        assertEquals("<< ppocr_plugin recognize error \"INVALID_ARGUMENT\" \"Missing inputType\" null",
                recognize("{\"input\": \"example/ocr-line.png\"}"));
        // The native side's error_code 1 (no models for the language) reaches Dart as MODEL_LOAD_ERROR.
        assertTrue(recognize("{\"inputType\": \"file\", \"input\": \"example/ocr-line.png\", \"language\": \"xx\"}")
                .startsWith("<< ppocr_plugin recognize error \"MODEL_LOAD_ERROR\""));
    }
}
