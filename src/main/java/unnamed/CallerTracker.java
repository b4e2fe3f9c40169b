/*
 * Depending on the flag, either stores the class and method of a calling stack frame in shared
 * static fields, or logs and reports a CrashReport built from the given level. The static fields
 * are overwritten on each traced call.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

public class CallerTracker
{
	public static String methodName;
	public static String className;

	public static void recordCaller(boolean tracerEnabled, int level, boolean skipCallStack) throws Exception
	{
		if (tracerEnabled)
		{
			StackTraceElement element = PermissionChecker.getCallerElement();
			
			// No frame to record is treated as an error rather than leaving the old values in
			// place.
			if (element == null)
				throw new Exception(AppseeBackgroundUploader.g(""));
			
			// Dots become slashes, so a.b.C is stored as a/b/C.
			className = element.getClassName().replace('.', '/');
			methodName = element.getMethodName();
		}
		else
		{
			Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
			CrashHandler.reportError(new CrashReport(level), skipCallStack);
			Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
		}
	}

	CallerTracker()
	{
	}
}
