/*
 * Carries one captured frame: its bitmap canvas, a timestamp, a listener, and rectangles
 * accumulated across calls to addRects. Rectangles are only appended, never replaced, and getRects
 * returns the live list, so callers share and can change it.
 */
package unnamed;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

class FrameData
{
	private BitmapCanvas frame;
	private List<Rect> rects = new ArrayList<Rect>();
	private long timestamp;
	private NetworkMonitor.Listener listener;
	
	public void setListener(NetworkMonitor.Listener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Appends in the given order and keeps duplicates.
	 */
	public void addRects(List<Rect> rects)
	{
		for (int i = 0; i < rects.size(); i++)
		{
			this.rects.add(rects.get(i));
		}
	}
	
	public BitmapCanvas getFrame()
	{
		return frame;
	}
	
	public void setFrame(BitmapCanvas frame)
	{
		this.frame = frame;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public long getTimestamp()
	{
		return timestamp;
	}
	
	public List<Rect> getRects()
	{
		return rects;
	}
	
	public NetworkMonitor.Listener getListener()
	{
		return listener;
	}
}
