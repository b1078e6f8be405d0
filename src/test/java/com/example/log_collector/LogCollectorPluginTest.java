/*
 * Tests log collection and crash handling through the Engine harness. Both are singletons reached
 * through Companion.getInstance, and both act on the JVM-wide default uncaught-exception handler.
 * The After method therefore stops any running collector and puts back the handler captured when
 * the test instance was built.
 */
package com.example.log_collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import example.Engine;
import java.io.File;
import java.util.Objects;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogCollectorPluginTest {
    private final Engine engine = new Engine();
    /**
     * Captured at construction, so each test restores the handler that was in place before it ran.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        LogcatCollector collector = LogcatCollector.Companion.getInstance();
        if (collector != null) {
            collector.stopCollectingLog();
        }
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void collectsTheLogIntoTheLogsFolderUntilStopped() throws Exception {
        // A no-op handler is installed first so the test can check that stopCollect brings back
        // exactly this object.
        Thread.UncaughtExceptionHandler previous = (t, e) -> { };
        Thread.setDefaultUncaughtExceptionHandler(previous);
        engine.attach(LogCollectorPlugin.class.getName());
        engine.run("call log_collector getPlatformVersion");
        assertEquals("<< log_collector getPlatformVersion success \"Android 15\"", engine.last("<< log_collector getPlatformVersion"));
        engine.run("call log_collector collectLog");
        LogcatCollector collector = LogcatCollector.Companion.getInstance();
        assertTrue(collector.isRunning());
        // A second collectLog keeps the one logcat process it started.
        engine.run("call log_collector collectLog");
        // collectLog called twice keeps the same collector instance running.
        assertSame(collector, LogcatCollector.Companion.getInstance());
        assertTrue(collector.isRunning());
        engine.waitFor(300);
        // After 300 ms the collector has written something to its output file.
        assertTrue(collector.getOutputFile().length() > 0);

        engine.run("call log_collector stopCollect");
        assertEquals("<< log_collector stopCollect success null", engine.last("<< log_collector stopCollect"));
        assertFalse(collector.isRunning());
        // collectLog replaced the default handler, and stopCollect restores previous.
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test(timeout = 20000)
    public void aCrashAfterTwoInitsWritesItsReportAndReachesThePreviousHandlerOnce() throws Exception {
        int[] previousCalls = {0};
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previousCalls[0]++);
        File dir = new File(engine.activity.getCacheDir(), "crash");
        CrashManager.Companion.getInstance().init(dir.getPath());
        // init runs twice. The checks below show the second call does not chain the handler onto
        // itself: previous runs once and one report is written.
        CrashManager.Companion.getInstance().init(dir.getPath());

        CrashManager.Companion.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        assertEquals(1, previousCalls[0]);
        // Crash reports are the files in dir whose names start with crash_.
        File[] reports = Objects.requireNonNull(dir.listFiles((d, name) -> name.startsWith("crash_")));
        assertEquals(1, reports.length);
        // stop ends the crash manager before the After method restores the original handler.
        CrashManager.Companion.getInstance().stop();
    }
}
