/*
 * Checks the crash handler that the application installs. The class-level setup puts a recording
 * handler in place first, so that handler is the one already present when the app's handler is
 * installed. A worker thread then throws. The test expects exactly one crash_ log with a
 * fourteen-digit name in the external cache's log folder, holding the exception text, and the same
 * throwable passed on once.
 */
package acc.kbs.app;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** TycApplication installs TycApplicationException: a crash goes to the log folder, then on. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    private static final List<Throwable> passedOn = new ArrayList<>();

    @BeforeClass
    public static void handlerBeforeTheApp() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
    }

    @Test
    public void crashIsLoggedThenPassedToPreviousHandler() throws Exception {
        RuntimeException crash = new IllegalStateException("worker crashed");
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        // The uncaught handlers run on the dying worker before it ends, so join makes the checks
        // wait until logging and passing on have finished.
        worker.join();

        File[] logs = TycApplication.getAppContext().getExternalCacheDir().toPath().resolve("log").toFile().listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("crash_\\d{14}\\.log"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("IllegalStateException: worker crashed"));
        assertEquals(List.of(crash), passedOn);
    }
}
