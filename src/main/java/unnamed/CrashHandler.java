/*
 * Logs a CrashReport at its own level, optionally without its stack.
 */
package unnamed;

class CrashHandler
{
	public static void reportError(CrashReport report, boolean skipCallStack)
	{
		Logger.log(report.getMessage(), skipCallStack ? null : report, report.getLevel(), true);
	}
}
