/*
 * Connection states returned by NetworkMonitor; CONNECTED means Wi-Fi only.
 */
package unnamed;

enum NetworkState
{
	CONNECTED,
	DISCONNECTED
}
