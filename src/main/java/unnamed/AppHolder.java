/*
 * Static holder for the Application that the recording classes read for directories and system
 * services.
 */
package unnamed;

import android.app.Application;

class AppHolder
{
	private static Application application;

	public static Application getApplication()
	{
		return application;
	}

	public static void setApplication(Application app)
	{
		application = app;
	}
}
