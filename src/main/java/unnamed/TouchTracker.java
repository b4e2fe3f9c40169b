/*
 * Records touches from Android MotionEvents as TouchRecords in a single shared instance and
 * exposes them as a JSON array. onMotionEvent maps each platform pointer id to a tracker-wide id
 * set on down, records a down or up once and each tracked pointer on move, then hands the event to
 * TouchDispatcher. The pointer ids involved are stored under the event's hash code for
 * getPointerSamples. Touches are recorded only while Config reports recording with an elapsed time
 * other than -1, and back-to-back moves closer than the minimum gap are dropped.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.appsee.AppseeBackgroundUploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class TouchTracker
{
	private static TouchTracker instance;
	private List<TouchRecord> touches;
	
	/**
	 * Compared against Config elapsed time: a move at 1100 after a move at 1000 differs by 100,
	 * below 120, and is dropped; one at 1120 is kept.
	 */
	private final int minGapMs = 120;
	/**
	 * hasRecentMove is true only when the last record is a move at most this far behind the
	 * current elapsed time.
	 */
	private final int recentWindowMs = 500;
	private short pointerCounter = 0;
	/**
	 * Indexed by platform pointer id and holding tracker ids; ids 10 and above get -1, which fails
	 * the pointerId > 0 checks and so is never recorded.
	 */
	private short[] pointerIds = new short[10];
	private HashMap<Integer, short[]> pointerSamples = new HashMap<Integer, short[]>();
	private void dispatchEvent(MotionEvent event, short[] samples, View sourceView) throws Exception 
	{
		synchronized (pointerSamples)
		{
			// Stored before dispatching, so the entry is already present if it is looked up during
			// dispatch.
			pointerSamples.put(event.hashCode(), samples);
		}
		
		TouchDispatcher.getInstance().dispatch(event, sourceView);
	}
	
	private TouchTracker() 
	{
		touches = new ArrayList<TouchRecord>();
	}
	
	public static synchronized TouchTracker getInstance()
	{
		if (instance == null) instance = new TouchTracker();
		return instance;
	}

	public void recordTouch(short pointerId, short viewOffsetX, short viewOffsetY, TouchAction action, View sourceView) throws Exception 
	{				
		if (Config.getInstance().isRecording() && Config.getInstance().getElapsedTime() != -1)
		{
			if (action == TouchAction.DOWN || action == TouchAction.UP)
				WindowTracker.getInstance().scheduleRefresh();
			
			Rect rect = ViewUtils.getViewRect(sourceView);
			short nativeX = (short) (rect.left + viewOffsetX);
			short nativeY = (short) (rect.top + viewOffsetY);
			
			Point translatedPoint = ViewUtils.translatePoint(new Point(nativeX, nativeY));
			
			// When input is suppressed, nothing is recorded, although the point has already been
			// computed.
			if (InputState.getInstance().isEnabled() && InputState.getInstance().isSuppressed())
			{
				Logger.logMessage(AppseeBackgroundUploader.decodeString(""), 1);
				
				return;
			}
						
			TouchRecord tr = new TouchRecord(pointerId, (short) translatedPoint.x, (short) translatedPoint.y, Config.getInstance().getElapsedTime(), action, Clock.getInstance().getTimestamp());
			
			synchronized(touches)
			{
				TouchRecord lastTouch = touches.isEmpty() ? null : touches.get(touches.size() - 1);
				// The throttle compares only with the last record, whichever pointer made it, and
				// only when both are moves.
				if (action == TouchAction.MOVE && lastTouch != null && lastTouch.getAction() == TouchAction.MOVE && tr.getTime() - lastTouch.getTime() < minGapMs)
				{
					// skip a move that follows the previous move too closely
					return;
				}
								
				Logger.logMessage(AppseeBackgroundUploader.decodeString("") + pointerId + AppseeBackgroundUploader.decodeString("") + nativeX + AppseeBackgroundUploader.decodeString("") + nativeY + AppseeBackgroundUploader.decodeString(""), 1);
				
				
				touches.add(tr);
			}
		}
	}
	
	public boolean hasRecentMove()
	{
		synchronized(touches)
		{
			if (touches.isEmpty()) return false;
			
			TouchRecord lastTouch = touches.get(touches.size() - 1);
			return 
					lastTouch != null && 
					lastTouch.getAction() == TouchAction.MOVE && 
					Config.getInstance().getElapsedTime() - lastTouch.getTime() <= recentWindowMs;
		}
	}
	
	public void onMotionEvent(MotionEvent event, View sourceView) throws Exception
	{	
		short pointerId = 0;
		// These use the action's pointer; for moves they are overwritten per pointer inside the
		// loop.
		short viewOffsetX = (short) event.getX(event.getActionIndex());
		short viewOffsetY = (short) event.getY(event.getActionIndex());
		TouchAction action = TouchAction.MOVE;// default to move
		
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{				
				action = TouchAction.DOWN;
				// Each down gets a new id, so a platform pointer id that is reused later maps to a
				// fresh tracker id.
				pointerId = allocatePointerId(event.getPointerId(event.getActionIndex())); 
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			{			
				action = TouchAction.UP;
				// An up reuses the id set on down; a slot never set holds 0 and is not recorded.
				pointerId = getPointerId(event.getPointerId(event.getActionIndex()));
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				action = TouchAction.MOVE;
				// Holds the tracker id of each pointer in event order, including 0 or -1 for
				// pointers that are not tracked.
				short[] samples = new short[event.getPointerCount()];
				for (int i = 0 ; i < event.getPointerCount(); i++)
				{
					pointerId = getPointerId(event.getPointerId(i));
					samples[i] = pointerId;
					if (pointerId > 0)
					{
						viewOffsetX = (short)event.getX(i);
						viewOffsetY = (short)event.getY(i);
						recordTouch(pointerId, viewOffsetX, viewOffsetY, action, sourceView);
					}
				}
				
				dispatchEvent(event, samples, sourceView);
				// Cleared so the block after the switch does not record or dispatch this move
				// again.
				pointerId = 0;
				break;
			}			
		}
		
		// Other actions, such as ACTION_CANCEL, leave action as MOVE and pointerId as 0, so
		// nothing is recorded or dispatched.
		if (action != TouchAction.MOVE && pointerId > 0)
		{
			recordTouch(pointerId, viewOffsetX, viewOffsetY, action, sourceView);
			dispatchEvent(event, new short[] { pointerId }, sourceView);
		}			
	}
	
	public JSONArray toJsonArray() throws JSONException
	{
		synchronized(touches)
		{	
			JSONArray arr = new JSONArray();
			
			for (TouchRecord tr : touches)
				arr.put(tr.toJson());
	
			return arr;
		}
	}
	
	public void clear()
	{
		synchronized(touches)
		{			
			touches.clear();
		}
		synchronized (pointerSamples)
		{
			pointerSamples.clear();
		}
	}
	
	// gives the local pointer index a new tracker-wide id
	private short allocatePointerId(int localId)
	{		
		if (localId >= pointerIds.length) return -1;
		else 
		{
			// The counter only grows and its first value is 1, so 0 in pointerIds means no id was
			// ever set.
			pointerCounter++;
			pointerIds[localId] = pointerCounter;
			return pointerCounter;
		}
	}
	
	public short getPointerId(int localId)
	{
		if (localId >= pointerIds.length) return -1;
		else 
		{
			return pointerIds[localId];
		}
	}
	
	public short[] getPointerSamples(int hashCode)
	{
		return pointerSamples.containsKey(hashCode) ? pointerSamples.get(hashCode) : null;
	}
	
	/**
	 * Returns the live list rather than a copy; the class's own methods lock on it when they read
	 * or change it.
	 */
	public List<TouchRecord> getTouches()	{
		return touches;
	}
	
}
