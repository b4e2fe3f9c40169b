/*
 * Buffers diagnostic lines in memory until flush appends them to the log file.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class Diagnostics
{
	private static final List<String> entries = new ArrayList<String>();

	public static void add(String entry)
	{
		synchronized (entries)
		{
			entries.add(entry);
		}
	}

	public static void reset()
	{
		synchronized (entries)
		{
			entries.clear();
		}
	}

	public static void flush()
	{
		synchronized (entries)
		{
			// Writing under the lock keeps concurrent adds from being cleared unwritten.
			for (String entry : entries)
				FileUtils.appendLog(entry);

			entries.clear();
		}
	}
}
