/*
 * Answers two questions for the library: whether the running app holds a permission, and which
 * stack frame first called into the library from outside its package prefixes.
 */
package unnamed;

import android.content.pm.PackageManager;

class PermissionChecker
{
	public static boolean hasPermission(String permission)
	{
		return AppHolder.getApplication().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	// The stack frame of the code that called into the library, null when there is none
	public static StackTraceElement getCallerElement()
	{
		boolean inLibrary = false;
		for (StackTraceElement element : Thread.currentThread().getStackTrace())
		{
			String name = element.getClassName();
			// Frames come top down. The getStackTrace frame is outside the library and is skipped,
			// so the result is the first outside frame after a library frame, or null if the stack
			// ends first.
			if (name.startsWith("unnamed.") || name.startsWith("com.appsee."))
				inLibrary = true;
			else if (inLibrary)
				return element;
		}
		return null;
	}
}
