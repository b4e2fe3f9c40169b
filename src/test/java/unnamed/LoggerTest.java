/*
 * Tests Logger's level filtering, its file copy and its logcat capture, reading what Robolectric's
 * ShadowLog recorded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * Sets the level back to DEBUG and turns file logging off after each test, so one test's
     * settings do not carry over.
     */
    @After
    public void restore() {
        Logger.setLogLevel(Log.DEBUG);
        Logger.setFileLogging(false);
    }

    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Anything not at ERROR counts as D; the leading digits of each message are dropped
            // before comparing.
            lines.add((item.type == Log.ERROR ? "E " : "D ") + item.msg.replaceFirst("^\\d+", ""));
        }
        return lines;
    }

    @Test
    public void levelsDecideWhatIsLoggedWhereAndFileLoggingKeepsIt() {
        Logger.setLogLevel(Log.VERBOSE);
        Logger.setFileLogging(true);
        ShadowLog.clear();
        Logger.logMessage("verbose", Log.VERBOSE);
        Logger.logMessage("debug", Log.DEBUG);
        Logger.logError("error", Log.VERBOSE);
        Logger.setLogLevel(Log.WARN);
        Logger.logMessage("below the level", Log.INFO);

        // The DEBUG message is expected at error priority, and logError writes at error priority
        // whatever level it is given.
        assertEquals(List.of("D verbose", "E debug", "E error"), logged());
        String file = FileUtils.readFile(FileUtils.getFile("recording.log"));
        // The file keeps what was logged while file logging was on, and nothing that the level
        // filtered out.
        assertTrue(file.contains("verbose") && file.contains("error") && !file.contains("below the level"));
    }

    @Test
    public void logcatCaptureReportsTheFailureOfItsHiddenCommand() throws Exception {
        Recording.awaitTasks();
        ShadowLog.clear();
        Logger.captureLogcat();

        // Exactly one line is logged: an error naming IllegalArgumentException.
        assertEquals(1, logged().size());
        assertTrue(logged().get(0), logged().get(0).startsWith("E ") && logged().get(0).contains("IllegalArgumentException"));
    }
}
