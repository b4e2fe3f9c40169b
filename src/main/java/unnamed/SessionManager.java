/*
 * Holds the current session id in a volatile field that all threads see. isEnabled only tests
 * whether that id is set, so setSessionId(null) turns sessions off.
 */
package unnamed;

class SessionManager
{
	private static SessionManager instance;
	private volatile String sessionId;

	public static synchronized SessionManager getInstance()
	{
		if (instance == null)
			instance = new SessionManager();

		return instance;
	}

	public boolean isEnabled()
	{
		return sessionId != null;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}
}
