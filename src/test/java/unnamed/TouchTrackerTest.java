/*
 * Drives the singleton touch tracker with synthetic two-finger MotionEvents and checks which of
 * them end up in its JSON record: downs and ups are kept, a second pointer's move and moves too
 * close in time are dropped, and nothing is kept while input is suppressed or after the session
 * controller's cleanup. The touch helper builds each event and hands it straight to the tracker,
 * while a listener set on the dispatcher collects every event that is passed on. Pointer numbers
 * in the JSON are compared as offsets from the id the tracker gave the first down.
 */
package unnamed;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTrackerTest {

    private final List<MotionEvent> dispatched = new ArrayList<>();
    private final View view = new View(AppHolder.getApplication());
    private final TouchTracker tracker = TouchTracker.getInstance();

    @Test
    public void recordsTouchesWhileRecording() throws Exception {
        Recording.awaitTasks();
        tracker.clear();
        TouchDispatcher.getInstance().setListener((event, v) -> dispatched.add(event));
        touch(ACTION_DOWN, 10, 20);
        short first = tracker.getPointerId(0);
        // The 0x100 fills the action's pointer-index bits (shift 8), so this is a POINTER_DOWN for
        // index 1, the pointer at (30, 40).
        touch(ACTION_POINTER_DOWN | 0x100, 10, 20, 30, 40);
        // the second pointer's move is too soon after the first's
        MotionEvent move = touch(ACTION_MOVE, 11, 21, 31, 41);
        assertTrue(tracker.hasRecentMove());
        touch(ACTION_MOVE, 12, 22, 32, 42);
        // Every event carries event time 0, so the events' own times cannot separate them. This
        // pause is what lets the move at x 13 be kept when the one at x 12 was not.
        Thread.sleep(130);
        touch(ACTION_MOVE, 13, 23, 33, 43);
        touch(ACTION_POINTER_UP | 0x100, 13, 23, 33, 43);
        // The up sent while suppressed is absent from the expected string, and so is the down at x
        // 50 sent after cleanup.
        InputState.getInstance().setSuppressed(true);
        touch(ACTION_UP, 13, 23);
        InputState.getInstance().setSuppressed(false);
        SessionController.getInstance().cleanup();
        touch(ACTION_DOWN, 50, 60);
        SessionController.getInstance().startSession();

        StringBuilder seen = new StringBuilder();
        JSONArray touches = tracker.toJsonArray();
        for (int i = 0; i < touches.length(); i++) {
            JSONObject t = touches.getJSONObject(i);
            seen.append(t.get("action")).append(t.getInt("pointer") - first).append(':').append(t.get("x")).append(' ');
        }
        assertEquals("DOWN0:10 DOWN1:30 MOVE0:11 MOVE0:13 UP1:33 ", seen.toString());
        assertFalse(tracker.hasRecentMove());
        // The samples stored for the first move name both pointers, though only pointer 0's move
        // shows in the JSON.
        assertArrayEquals(new short[] {first, (short) (first + 1)}, tracker.getPointerSamples(move.hashCode()));
        // All eight events sent reach the dispatcher's listener, including the suppressed up and
        // the down after cleanup, against five entries in the JSON.
        assertEquals(8, dispatched.size());
        tracker.clear();
        assertEquals(0, tracker.toJsonArray().length());
    }

    private MotionEvent touch(int action, float... xy) throws Exception {
        int n = xy.length / 2;
        PointerProperties[] ids = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent event = obtain(0, 0, action, n, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        tracker.onMotionEvent(event, view);
        return event;
    }
}
