/*
 * One touch sample held as six fixed values. toJson writes them under pointer, x, y, time, action
 * and timestamp, with the action as its enum name, such as "MOVE".
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

class TouchRecord
{
	private short pointerId;
	/**
	 * Coordinates are shorts, so they hold only values from -32768 to 32767.
	 */
	private short x;
	private short y;
	private long time;
	private TouchAction action;
	private long timestamp;

	public TouchRecord(short pointerId, short x, short y, long time, TouchAction action, long timestamp)
	{
		this.pointerId = pointerId;
		this.x = x;
		this.y = y;
		this.time = time;
		this.action = action;
		this.timestamp = timestamp;
	}

	public TouchAction getAction()
	{
		return action;
	}

	public long getTime()
	{
		return time;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("pointer", pointerId);
		json.put("x", x);
		json.put("y", y);
		json.put("time", time);
		json.put("action", action.name());
		json.put("timestamp", timestamp);
		return json;
	}
}
