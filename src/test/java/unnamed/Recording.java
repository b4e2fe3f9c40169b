/*
 * Test helper that waits for the library's background tasks.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shared by the recording library's tests. */
final class Recording {

    /** Waits until the tasks submitted so far, the start's settings fetch among them, have run. */
    static void awaitTasks() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The task executor runs non-Priority tasks one at a time in order, so this marker runs
        // only after everything queued before it.
        TaskExecutor.submit(new Task() {
            @Override
            public void execute() {
                done.countDown();
            }
        });
        // Fails after 20 seconds instead of hanging.
        assertTrue("background tasks did not finish", done.await(20, TimeUnit.SECONDS));
    }
}
