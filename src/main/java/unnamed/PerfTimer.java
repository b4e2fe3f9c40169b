/*
 * Accumulates elapsed nanoseconds over start and stop pairs and logs totals and averages in
 * milliseconds.
 */
package unnamed;

class PerfTimer
{
	private final String name;
	private long started;
	private long total;
	private int count;

	public PerfTimer(String name)
	{
		this.name = name;
	}

	public void start()
	{
		started = System.nanoTime();
	}

	public void stop()
	{
		total += System.nanoTime() - started;
		count++;
	}

	public void report()
	{
		long totalMs = total / 1000000;
		// Example: 3 runs totalling 10 ms report 3 ms each, since integer division truncates.
		Logger.logMessage("Timer " + name + ": " + count + " runs, " + totalMs + " ms in all, " + (count > 0 ? totalMs / count : 0) + " ms each", 1);
	}
}
