/*
 * Drives the scanner plugin through the Engine harness under Robolectric. Engine.run takes text
 * commands such as view, call, tap, broadcast and await. engine.out collects the lines sent back
 * to Dart, which the tests count or read with last. The scankit.frames system property lists the
 * images the camera view is given. The After method clears that property so a later test starts
 * without frames.
 */
package com.bririlor.scanner2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.ViewGroup;
import com.huawei.hms.hmsscankit.RemoteView;
import example.Engine;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Scanner2PluginTest {
    /**
     * The view command gives the view type, id 1 and the creation params as JSON. continueScan
     * false is the single-scan mode named by the first test.
     */
    private static final String VIEW = "view com.newcoretech.flutter.plugin/scanner 1 "
            + "{\"height\": 300.0, \"width\": 300.0, \"continueScan\": false, \"bound\": false}";
    private static final String PDA = "com.newcoretech.flutter.plugin/pda/scanner";
    /**
     * Each test gets a fresh Engine, so engine.out starts empty.
     */
    private final Engine engine = new Engine();

    @After
    public void noCamera() {
        System.clearProperty("scankit.frames");
    }

    /**
     * Matches whole lines exactly, so each send of the same result counts once.
     */
    private long count(String line) {
        return engine.out.stream().filter(line::equals).count();
    }

    @Test
    public void aCodeSeenByTheCameraIsSentOnceInSingleScanModeWithAVibration() throws Exception {
        // The frames are separated by a colon: a blank image first, then the image holding a code.
        System.setProperty("scankit.frames", "example/scanner/blank.png:example/scanner/qr.png");
        // Robolectric plays any sound as 150 ms of silence
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // The media provider must be set before attach so that the beep player created for the
        // view uses it.
        engine.attach(Scanner2Plugin.class.getName());
        engine.run(VIEW);
        engine.run("call scanner start");
        engine.waitFor(2000);
        // Only one result arrives within 2 s even though the frames keep coming, because the view
        // is in single-scan mode.
        assertEquals(1, count("<< scanner onScanResult {result=\"SN-20240518-0042\"}"));
        Vibrator vibrator = (Vibrator) engine.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, Shadows.shadowOf(vibrator).getMilliseconds());
        // The beep's MediaPlayer is reached through the private fields soundPoolUtil and then
        // mediaPlayer; renaming either field breaks this line.
        MediaPlayer beep = ReflectionHelpers.getField(ReflectionHelpers.getField(engine.views.get(1), "soundPoolUtil"), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, Shadows.shadowOf(beep).getState());
        // resume scans again
        engine.run("call scanner resume");
        engine.waitFor(700);
        // The count goes from 1 to 2: after resume, the same frames produce the code once more
        // within 700 ms.
        assertEquals(2, count("<< scanner onScanResult {result=\"SN-20240518-0042\"}"));
    }

    @Test
    public void tappingTheFlashlightIconTogglesTheLightAndOtherTapsDoNot() throws Exception {
        engine.attach(Scanner2Plugin.class.getName());
        engine.run(VIEW);
        engine.waitFor(50);
        // The camera view is the first child of the container in the plugin view's layout.
        RemoteView camera = (RemoteView) ((ViewGroup) engine.views.get(1).getView().findViewById(R.id.container)).getChildAt(0);
        engine.run("tap 1 160 315");
        // A tap at y 315 turns the light on, a tap at y 200 leaves it as it was, and a second tap
        // at y 315 turns it off.
        assertEquals(true, ReflectionHelpers.getField(camera, "light"));
        engine.run("tap 1 160 200");
        assertEquals(true, ReflectionHelpers.getField(camera, "light"));
        engine.run("tap 1 160 315");
        assertEquals(false, ReflectionHelpers.getField(camera, "light"));
    }

    @Test
    public void scannerBroadcastsReachDartOnlyWhileThePdaIsEnabled() throws Exception {
        engine.attach(Scanner2Plugin.class.getName());
        engine.run("call " + PDA + " PDAEnable");
        assertEquals("<< " + PDA + " PDAEnable success true", engine.last("<< " + PDA + " PDAEnable"));
        // A broadcast command gives the action and then its extras as JSON; this action carries
        // the code under EXTRA_BARCODE_DECODING_DATA.
        engine.run("broadcast com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST {\"EXTRA_BARCODE_DECODING_DATA\": \"K-1\"}");
        assertEquals("<< " + PDA + " onPDAScanResult {result=\"K-1\"}", engine.last("<< " + PDA));
        // $bytes marks a byte-array extra, here under the key barocode.
        engine.run("broadcast scan.rcv.message {\"barocode\": {\"$bytes\": \"Sy0y\"}}");
        assertEquals("<< " + PDA + " onPDAScanResult {result=\"K-2\"}", engine.last("<< " + PDA));
        engine.run("call " + PDA + " PDADisable");
        engine.run("broadcast com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED {\"data\": \"S-3\"}");
        // The last PDA line is still the disable reply, so the broadcast sent after PDADisable
        // produced no result.
        assertEquals("<< " + PDA + " PDADisable success true", engine.last("<< " + PDA));
    }

    @Test
    public void aDisposedViewLeavesTheActivityLifecycle() throws Exception {
        engine.attach(Scanner2Plugin.class.getName());
        engine.run(VIEW);
        // The harness's private lifecycle field holds the observers list. Creating the view adds
        // one observer, and dispose removes it.
        List<?> observers = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "lifecycle"), "observers");
        assertEquals(1, observers.size());
        engine.views.get(1).dispose();
        assertEquals(0, observers.size());
    }

    @Test
    public void scanImageAnswersTheCodesOfTheImagesThatHoldOne() throws Exception {
        engine.attach(Scanner2Plugin.class.getName());
        engine.run("call com.newcoretech.flutter.plugin/qrcode/file ScanImage "
                + "{\"path\": [\"example/scanner/blank.png\", \"example/scanner/qr.png\", \"example/scanner/none.png\"]}");
        // The images decode off the main thread: the reply waits for the main looper.
        assertEquals(null, engine.last("<< com.newcoretech.flutter.plugin/qrcode/file"));
        // The await command waits until a line with this prefix appears. Of the three paths, only
        // one image holds a code, so the answer lists a single value.
        engine.run("await << com.newcoretech.flutter.plugin/qrcode/file");
        assertEquals("<< com.newcoretech.flutter.plugin/qrcode/file ScanImage success [\"SN-20240518-0042\"]",
                engine.last("<< com.newcoretech.flutter.plugin/qrcode/file"));
    }
}
