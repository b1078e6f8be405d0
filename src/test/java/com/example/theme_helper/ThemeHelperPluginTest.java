/*
 * Checks that the theme mode set through the pigeon host API is kept by the preferences and read
 * back by a fresh Engine. It also checks that a native mode change is announced to Dart through
 * the Flutter API.
 */
package com.example.theme_helper;

import static org.junit.Assert.assertEquals;

import example.Engine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeHelperPluginTest {
    private static final String HOST = "dev.flutter.pigeon.theme_helper.ThemeHelperBridgeHostApi.";

    @Test
    public void themeModeIsSavedReadBackAndAnnouncedToDart() throws Exception {
        Engine engine = new Engine();
        engine.attach(ThemeHelperPlugin.class.getName());
        // $long sends the mode as a Long, and a successful setThemeMode replies [null].
        engine.run("pigeon " + HOST + "setThemeMode [{\"$long\": 2}]");
        assertEquals("<< " + HOST + "setThemeMode reply [null]", engine.last("<< " + HOST + "setThemeMode"));

        // A new engine (the app started again) reads the mode the preferences kept.
        Engine restarted = new Engine();
        restarted.attach(ThemeHelperPlugin.class.getName());
        restarted.run("pigeon " + HOST + "getThemeMode");
        // The stored mode comes back as the Long 2L.
        assertEquals("<< " + HOST + "getThemeMode reply [2L]", restarted.last("<< " + HOST + "getThemeMode"));

        // A change made on the ThemeEngineHelper singleton is announced on restarted, the engine
        // attached last, with the new mode 1L.
        ThemeEngineHelper.INSTANCE.onFlutterThemeMethodCall(1);
        assertEquals("<< dev.flutter.pigeon.theme_helper.ThemeHelperBridgeFlutterApi.onThemeModeChanged [1L]",
                restarted.last("<< dev.flutter.pigeon.theme_helper.ThemeHelperBridgeFlutterApi"));
    }
}
