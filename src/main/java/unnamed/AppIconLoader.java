/*
 * Loads the running application's launcher icon through the package manager, using the application
 * context that AppHolder holds.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

class AppIconLoader
{
	public static Drawable getAppIcon()
	{
		Context context = AppHolder.getApplication();
		ApplicationInfo info = context.getApplicationInfo();
		return info.loadIcon(context.getPackageManager());
	}
}
