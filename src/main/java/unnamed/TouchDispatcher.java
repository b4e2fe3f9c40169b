/*
 * One shared instance passes each touch to the current listener, if any, and lets the listener's
 * exceptions through.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

class TouchDispatcher
{
	interface Listener
	{
		void onTouch(MotionEvent event, View view) throws Exception;
	}

	private static TouchDispatcher instance;
	private volatile Listener listener;

	public static synchronized TouchDispatcher getInstance()
	{
		if (instance == null)
			instance = new TouchDispatcher();

		return instance;
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public void dispatch(MotionEvent event, View view) throws Exception
	{
		// Read once, so a listener cleared on another thread between the check and the call is
		// never called as null.
		Listener current = listener;
		if (current != null)
			current.onTouch(event, view);
	}
}
