/*
 * Checks the whole start as Robolectric runs it: the app instance, an Adjust event reaching the
 * collecting handler, and the recording library's settings and session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.ActivityPackage;
import com.global.foodpanda.android.MainApplication;
import com.global.foodpanda.android.TestMainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: Robolectric creates the app from its manifest; Adjust and the recording library come up. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void theAppStartsWithAdjustAndARecordingSession() throws Exception {
        // Robolectric runs TestMainApplication, a subclass, so this instanceof still holds.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(RuntimeEnvironment.getApplication(), MainApplication.getInstance());
        assertEquals("in.justeat", MainApplication.getInstance().getPackageName());

        Adjust.trackEvent(new AdjustEvent("k71uhl"));
        String token = null;
        // Polls up to 100 times, 50 ms apart, for about five seconds, looking for an /event
        // package's token.
        for (int i = 0; i < 100 && token == null; i++) {
            Thread.sleep(50);
            for (ActivityPackage sent : TestMainApplication.SENT) {
                if (sent.getPath().equals("/event")) {
                    token = sent.getParameters().get("event_token");
                }
            }
        }
        assertEquals("k71uhl", token);

        // Waits for the start's settings fetch before the settings are read.
        Recording.awaitTasks();
        assertEquals("recording-app", AppSettings.getInstance().getAppKey());
        assertTrue(AppSettings.getInstance().getFeatures().contains(Feature.LOGCAT));
        // Enabled session, recording on and an output path of id + ".mp4" are the three things
        // startSession sets.
        assertTrue(SessionManager.getInstance().isEnabled());
        assertTrue(Config.getInstance().isRecording());
        assertEquals(SessionManager.getInstance().getSessionId() + ".mp4", ColorBarRecorder.getOutputPath());
    }
}
