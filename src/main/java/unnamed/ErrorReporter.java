/*
 * Logs errors at error level and, unless told not to, also keeps a short line in the diagnostics
 * buffer.
 */
package unnamed;

import android.util.Log;

class ErrorReporter
{
	public static void report(Exception e, String message)
	{
		report(e, message, true);
	}

	public static void report(String message)
	{
		report(null, message, true);
	}

	// keep: whether the error is also kept for the diagnostics log
	public static void report(Exception e, String message, boolean keep)
	{
		Logger.log(message, e, Log.ERROR, true);
		if (keep)
			Diagnostics.add(message + (e != null ? ": " + e : ""));
	}
}
