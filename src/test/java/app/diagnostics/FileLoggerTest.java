/*
 * Checks that checkLogFiles keeps only the five most recently modified log files. Eight files are
 * created in a temporary directory set through logDirOverride, with rising modification times, and
 * the three oldest must be gone.
 */
package app.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileLoggerTest {

    @After
    public void tearDown() {
        // The override is static, so it is cleared after each test to keep later tests out of the
        // temporary directory.
        FileLogger.logDirOverride = null;
    }

    @Test
    public void checkLogFilesKeepsTheFiveNewest() throws Exception {
        File dir = Files.createTempDirectory("log").toFile();
        FileLogger.logDirOverride = dir.getPath();
        File[] files = new File[8];
        for (int i = 0; i < files.length; i++) {
            // Names run from Log#7 down to Log#0 while times rise, so index 0 (Log#7) is oldest.
            // Age, not the number in the name, must decide which files are deleted.
            files[i] = new File(dir, "Log#" + (7 - i) + ".txt");
            assertTrue(files[i].createNewFile());
            files[i].setLastModified(1_000_000L * (i + 1));
        }

        FileLogger.checkLogFiles();

        for (int i = 0; i < 3; i++) {
            assertFalse(files[i].getName(), files[i].exists());
        }
        assertEquals(5, dir.listFiles().length);
    }
}
