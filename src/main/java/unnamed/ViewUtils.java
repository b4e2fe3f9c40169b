/*
 * Screen geometry helpers for views. getViewRect adds the view's size to its on-screen position: a
 * 100 by 50 view at (10, 20) gives Rect(10, 20, 110, 70).
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

class ViewUtils
{
	public static Rect getViewRect(View view)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	// The recording is made at the screen's own size, so a screen point keeps its coordinates
	public static Point translatePoint(Point point)
	{
		return new Point(point);
	}
}
