/*
 * Keeps one process-wide instance holding two lists, events and records, each guarded by locking
 * on the list itself so threads can add, read and clear them. Records are accepted only while both
 * the session and the events setting are enabled, while events are deduplicated against the most
 * recent one. Both lists are turned into JSON arrays in insertion order, and clear empties both.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EventManager
{
	private List<Event> events = new ArrayList<Event>();
	private List<EventRecord> records = new ArrayList<EventRecord>();
	private static EventManager instance;
	
	/**
	 * Synchronized so two threads asking at once cannot create two instances.
	 */
	public static synchronized EventManager getInstance()
	{
		if (instance == null)
			instance = new EventManager();
		
		return instance;
	}
	
	private EventManager()
	{
	}
	
	public void addRecord(EventRecord record, String key)
	{
		if (!SessionManager.getInstance().isEnabled() || !AppSettings.getInstance().isEventsEnabled())
			return;
		
		synchronized (records)
		{
			records.add(record);
		}
		Logger.logMessage(AppseeBackgroundUploader.g("") + record.getTag(), 1);
	}
	
	public void logEvent(String name, EventType type, boolean persistent)
	{
		if (name == null)
			name = "";
		
		Event lastEvent = getLastEvent();
		// A repeat of the last event's name is only logged, not stored, so back-to-back duplicates
		// collapse into one entry.
		if (lastEvent != null && FileNameUtil.isSame(lastEvent.getName(), name))
		{
			Logger.logMessage(AppseeBackgroundUploader.g("") + name, 1);
		}
		else
		{
			Event currentEvent = new Event(name, SessionManager.getInstance().getSessionId(), persistent, type);
		
			// A negative timestamp is clamped to 0, which also exempts the event from the
			// same-timestamp replacement below.
			if (currentEvent.getTimestamp() < 0)
				currentEvent.setTimestamp(0);
			
			// When the new event has the same nonzero timestamp as the last one, the older entry
			// is removed so the new one takes its place; two events both at 0 are both kept.
			if (lastEvent != null && lastEvent.getTimestamp() == currentEvent.getTimestamp() && lastEvent.getTimestamp() != 0)
			{
				Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
				synchronized (events) 
				{
					events.remove(lastEvent);
				}
			}

			Logger.logMessage(AppseeBackgroundUploader.g("") + name + AppseeBackgroundUploader.g("") + type.ordinal() + AppseeBackgroundUploader.g("") + currentEvent.getTimestamp(), 1);
			
			synchronized (events) 
			{
				events.add(currentEvent);
			}
		}
	}
	
	public Event getLastEvent()
	{
		synchronized (events) 
		{
			// Returns null for an empty list, which logEvent treats as having no previous event.
			Event lastEvent = !events.isEmpty() ? events.get(events.size() - 1) : null;
			return lastEvent;
		}
	}
	
	public void clear()
	{
		synchronized (events) 
		{
			events.clear();
		}
		
		synchronized (records) 
		{
			records.clear();
		}
	}
	
	public JSONArray getEventsJson() throws JSONException
	{
		synchronized (events) 
		{
			JSONArray arr = new JSONArray();
			
			for (int i = 0; i < events.size(); i++)
			{
				arr.put(events.get(i).toJson());
			}
			
			return arr;
		}
	}
	
	public JSONArray getRecordsJson() throws JSONException
	{
		synchronized (records) 
		{
			JSONArray array = new JSONArray();
			for (EventRecord record : records) 
			{
				array.put(record.toJson());
			}
			
			return array;
		}
	}
}
