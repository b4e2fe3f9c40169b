/*
 * Exercises EventManager's event log and its session-bound records.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    @Test
    public void logsEventsAndKeepsRecordsInSession() throws Exception {
        // Lets the start's queued tasks finish before the event log is cleared.
        Recording.awaitTasks();
        EventManager em = EventManager.getInstance();
        int tries = 0;
        do { // until the two events fall in the same millisecond
            em.clear();
            em.logEvent("cart", EventType.CUSTOM, false);
            em.logEvent("pay", EventType.CUSTOM, false);
        } while (em.getEventsJson().length() > 1 && ++tries < 100);
        // The 5 ms pauses give each following event a later time than the ones before it.
        Thread.sleep(5);
        em.logEvent("done", EventType.CUSTOM, true);
        Thread.sleep(5);
        // A second "done" adds no event, and the stored one stays persistent.
        em.logEvent("done", EventType.CUSTOM, false);
        JSONArray events = em.getEventsJson();
        assertEquals(2, events.length());
        assertEquals("pay", events.getJSONObject(0).getString("name"));
        assertEquals("done", events.getJSONObject(1).getString("name"));
        assertTrue(events.getJSONObject(1).getBoolean("persistent"));

        EventRecord record = new EventRecord("order", "checkout", List.of("a", "b"));
        assertEquals(record.getDigest(), new EventRecord("order", "checkout", List.of("a", "b")).getDigest());
        // Digests tell lists apart by their items, not by their joined text: a, b differs from ab.
        assertNotEquals(record.getDigest(), new EventRecord("order", "checkout", List.of("ab")).getDigest());
        // Kept, because a session is running.
        em.addRecord(record, "k");
        SessionController.getInstance().cleanup();
        // After cleanup there is no session id, and the expected result leaves this record out.
        em.addRecord(record, "k");
        SessionController.getInstance().startSession();
        AppSettings.getInstance().save(new JSONObject("{\"events_enabled\":false}"));
        // Also left out, because the saved settings turn events off.
        em.addRecord(record, "k");
        // its four keys are hidden (empty) strings: the last one, the entries, is left
        assertEquals("[{\"\":[\"a\",\"b\"]}]", em.getRecordsJson().toString());
        em.clear();
        // clear empties both the events and the records.
        assertEquals(0, em.getEventsJson().length() + em.getRecordsJson().length());
    }
}
