/*
 * Singleton whose scheduleRefresh only sets a volatile flag, so a request made on one thread is
 * seen by the others.
 */
package unnamed;

class WindowTracker
{
	private static WindowTracker instance;
	private volatile boolean refreshScheduled;

	public static synchronized WindowTracker getInstance()
	{
		if (instance == null)
			instance = new WindowTracker();

		return instance;
	}

	// Marks the window list for refresh
	public void scheduleRefresh()
	{
		refreshScheduled = true;
	}
}
