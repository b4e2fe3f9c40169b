/*
 * Hands out one PerfTimer per name from a single shared instance and creates it on first request.
 * Both methods are synchronized, so two threads asking for the same new name still get one timer.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

class PerfTimers
{
	private static PerfTimers instance;
	private final Map<String, PerfTimer> timers = new HashMap<String, PerfTimer>();

	public static synchronized PerfTimers getInstance()
	{
		if (instance == null)
			instance = new PerfTimers();

		return instance;
	}

	public synchronized PerfTimer getTimer(String name)
	{
		PerfTimer timer = timers.get(name);
		if (timer == null)
		{
			timer = new PerfTimer(name);
			timers.put(name, timer);
		}
		return timer;
	}
}
