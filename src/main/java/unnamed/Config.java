/*
 * Tracks whether a recording runs by storing its start time, with -1 meaning none.
 */
package unnamed;

class Config
{
	private static Config instance;
	private volatile long recordingStart = -1;

	public static synchronized Config getInstance()
	{
		if (instance == null)
			instance = new Config();

		return instance;
	}

	public boolean isEnabled()
	{
		return isRecording();
	}

	public boolean isRecording()
	{
		return recordingStart != -1;
	}

	// Milliseconds since the session's recording began, -1 when not recording
	public long getElapsedTime()
	{
		long start = recordingStart;
		// Example: started at 1000 and read at 4500 gives 3500; the local copy keeps a concurrent
		// stop from mixing in -1.
		return start != -1 ? NetworkMonitor.now() - start : -1;
	}

	public void setRecording(boolean recording)
	{
		recordingStart = recording ? NetworkMonitor.now() : -1;
	}
}
