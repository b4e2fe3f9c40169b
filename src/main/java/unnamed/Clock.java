/*
 * Lazy singleton returning wall-clock milliseconds, which jump when the device clock is changed.
 */
package unnamed;

class Clock
{
	private static Clock instance;

	public static synchronized Clock getInstance()
	{
		if (instance == null)
			instance = new Clock();

		return instance;
	}

	public long getTimestamp()
	{
		return System.currentTimeMillis();
	}
}
