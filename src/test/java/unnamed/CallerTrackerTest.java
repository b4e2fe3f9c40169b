/*
 * Checks how CallerTracker finds the app code that called the library, and what it logs when it
 * cannot, using the log that Robolectric captures.
 */
package unnamed;

import static org.junit.Assert.*;

import android.util.Log;

import com.global.foodpanda.android.RecordingCaller;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CallerTrackerTest {

    @Test
    public void recordsCallerOrReportsCrash() throws Exception {
        RecordingCaller.track();
        // The caller's class is recorded in slash-separated form.
        assertEquals("com/global/foodpanda/android/RecordingCaller", CallerTracker.className);
        assertEquals("track", CallerTracker.methodName);

        // Levels 6 and 5 in the expected messages are Log.ERROR and Log.WARN.
        CallerTracker.recordCaller(false, Log.ERROR, false);
        CallerTracker.recordCaller(false, Log.WARN, true);
        String logs = ShadowLog.getLogsForTag("").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        assertTrue(logs.contains("Crash report at level 6unnamed.CrashReport"));
        assertTrue(logs.contains("at unnamed.CallerTracker.recordCaller"));
        // With the last argument true, the WARN report is the final log message and has nothing
        // after its level.
        assertTrue(logs.matches("(?s).*\n\\d+Crash report at level 5"));
    }

    @Test
    public void callerIsFirstFrameOutsideLibrary() throws Exception {
        // this test is in the library's package, so its caller is the frame that ran it
        assertEquals(new Throwable().getStackTrace()[1], PermissionChecker.getCallerElement());
        // seen[0] starts non-null, so the assertNull below passes only if the thread really stored
        // null.
        Object[] seen = {"", null};
        // Below the stack walk, this thread has only its own run frame in package unnamed, so no
        // outside caller exists and recordCaller throws.
        Thread libraryOnly = new Thread() {
            @Override
            public void run() {
                seen[0] = PermissionChecker.getCallerElement();
                try {
                    CallerTracker.recordCaller(true, 0, false);
                } catch (Exception e) {
                    seen[1] = e;
                }
            }
        };
        libraryOnly.start();
        libraryOnly.join();
        assertNull(seen[0]);
        assertTrue(seen[1] instanceof Exception);
    }
}
