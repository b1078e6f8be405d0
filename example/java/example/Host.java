/*
 * Runs the calls file as a JUnit test under Robolectric's runner, with the RotatedBitmap shadow
 * installed. main passes the file's path through the calls system property, prints every failure's
 * trace, and exits 0 on success or 1 otherwise.
 */
package example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as the Flutter engine would, under Robolectric, and runs the calls file named on
 * the command line: java ... example.Host CALLS_FILE (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RotatedBitmap.class)
public class Host {
    @Test
    public void run() throws Exception {
        // All plugins are attached before the first line runs, so their channel handlers exist.
        Engine engine = new Engine().attachAll();
        engine.runFile(System.getProperty("calls"));
    }

    public static void main(String[] args) {
        System.setProperty("calls", args[0]);
        org.junit.runner.Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
