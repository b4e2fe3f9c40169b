/*
 * Lazy singleton holding two volatile flags, capture enabled (true by default) and suppressed
 * (false by default), so any thread can read or set them without locking.
 */
package unnamed;

class InputState
{
	private static InputState instance;
	private volatile boolean enabled = true;
	private volatile boolean suppressed;

	public static synchronized InputState getInstance()
	{
		if (instance == null)
			instance = new InputState();

		return instance;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	// Touch capture is held back, e.g. while a secure field is typed into
	public boolean isSuppressed()
	{
		return suppressed;
	}

	public void setSuppressed(boolean suppressed)
	{
		this.suppressed = suppressed;
	}
}
