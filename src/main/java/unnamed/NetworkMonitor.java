/*
 * Provides the clock used for recording times and a connectivity check that treats only a
 * connected Wi-Fi network as connected.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkMonitor
{
	interface Listener
	{
	}

	public static long now()
	{
		return System.currentTimeMillis();
	}

	public static NetworkState currentState()
	{
		ConnectivityManager manager = (ConnectivityManager) AppHolder.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Mobile data or no active network both return DISCONNECTED.
		if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI)
			return NetworkState.CONNECTED;

		return NetworkState.DISCONNECTED;
	}
}
