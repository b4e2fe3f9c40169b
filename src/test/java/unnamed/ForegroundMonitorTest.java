/*
 * Tests ForegroundMonitor against Robolectric activities and its own Instrumentation, with this
 * test as the listener that collects "foreground" and "background" into told. Each test starts
 * from a fresh monitor. held makes a group of lifecycle calls queue all their tasks before any of
 * them runs.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Instrumentation;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForegroundMonitorTest implements ForegroundMonitor.Listener {

    private final List<String> told = new ArrayList<>();

    @Test
    public void stoppingEveryActivityPutsAppInBackground() throws Exception {
        // Only this monitor's callbacks are registered, because fresh removed the started app's.
        fresh().registerCallbacks();
        var controller = Robolectric.buildActivity(Activity.class);
        held(controller::setup);
        assertTrue(ShadowLog.getLogsForTag("").stream().anyMatch(l -> l.msg.contains("PowerManager.isScreenOn")));
        held(controller::recreate);
        // Recreating the activity tells nothing, and neither did the first resume.
        assertTrue(told.isEmpty());
        held(() -> controller.pause().stop());
        // Exactly one background, with no foreground before it.
        assertEquals("[background]", told.toString());
    }

    @Test
    public void switchingActivitiesKeepsTheAppInForeground() throws Exception {
        fresh().registerCallbacks();
        var first = Robolectric.buildActivity(Activity.class).setup();
        var second = Robolectric.buildActivity(Activity.class).create().start();
        first.pause();
        // The pause's tasks finish before the second resume, so the monitor handles pause, then
        // resume, then stop, in that order.
        Recording.awaitTasks();
        second.resume();
        first.stop();
        // Gives any delayed background decision time to happen before the final check.
        Thread.sleep(2500);
        Recording.awaitTasks();
        // the monitor holds activities weakly: the visible one must stay reachable, as on a device
        assertTrue(told.isEmpty() && second.get() != null);
    }

    @Test
    public void instrumentationStopAndScreen() throws Exception {
        ForegroundMonitor monitor = fresh();
        // Calls made through this Instrumentation reach the monitor directly, with no lifecycle
        // callbacks registered.
        Instrumentation inst = monitor.newInstrumentation();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        held(() -> {
            inst.callActivityOnResume(activity);
            inst.callActivityOnStop(activity);
        });
        assertEquals("[background]", told.toString());
        assertThrows(NullPointerException.class, monitor::checkScreen);
        assertThrows(NullPointerException.class, () -> monitor.exitBackgroundReason("test"));
    }

    @Test
    public void pauseWaitsWhileDeviceIsInCall() throws Exception {
        Instrumentation inst = fresh().newInstrumentation();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioManager audio = AppHolder.getApplication().getSystemService(AudioManager.class);
        // The in-call audio mode holds off the background decision: 2.5 s later, nothing has been
        // told.
        audio.setMode(AudioManager.MODE_IN_CALL);
        held(() -> inst.callActivityOnPause(activity));
        Thread.sleep(2500);
        assertTrue(told.isEmpty());
        audio.setMode(AudioManager.MODE_NORMAL);
        // Once the mode is back to normal, background is expected within about five seconds of
        // polling.
        for (int i = 0; i < 100 && told.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("[background]", told.toString());
    }

    /** A new monitor telling this test, the start's callbacks gone. */
    private ForegroundMonitor fresh() throws Exception {
        // No queued task may still be using the old monitor when it is replaced.
        Recording.awaitTasks();
        // Removes the callbacks the old monitor registered on the application, so it stops hearing
        // activities.
        AppHolder.getApplication().unregisterActivityLifecycleCallbacks(
                ReflectionHelpers.getField(ForegroundMonitor.getInstance(), "lifecycleCallbacks"));
        ReflectionHelpers.setStaticField(ForegroundMonitor.class, "instance", null);
        ForegroundMonitor monitor = ForegroundMonitor.getInstance();
        monitor.setListener(this);
        return monitor;
    }

    /** Queues the steps' tasks in order behind a held task, then runs them. */
    private static void held(Task steps) throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        // go::await fits Task's single method and occupies the shared task thread until countDown.
        // Priority tasks run on their own thread and are not held.
        TaskExecutor.submit(go::await);
        steps.execute();
        go.countDown();
        Recording.awaitTasks();
    }

    @Override
    public void onForeground() {
        told.add("foreground");
    }

    @Override
    public void onBackground() {
        told.add("background");
    }
}
