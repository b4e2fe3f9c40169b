/*
 * An event record stamped at creation with the time since recording began, convertible to a JSON
 * object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

class Event
{
	private String name;
	private String sessionId;
	private boolean persistent;
	private EventType type;
	private long timestamp;

	public Event(String name, String sessionId, boolean persistent, EventType type)
	{
		this.name = name;
		this.sessionId = sessionId;
		this.persistent = persistent;
		this.type = type;
		// Is -1 when no recording runs at construction; setTimestamp can overwrite it afterwards.
		this.timestamp = Config.getInstance().getElapsedTime();
	}

	public String getName()
	{
		return name;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("session_id", sessionId);
		json.put("persistent", persistent);
		// Writes the enum's ordinal, so reordering EventType constants changes the number written.
		json.put("type", type.ordinal());
		json.put("timestamp", timestamp);
		return json;
	}
}
