/*
 * Exception that carries an int log level and names it in its message.
 */
package unnamed;

class CrashReport extends Exception
{
	private final int level;

	public CrashReport(int level)
	{
		super("Crash report at level " + level);
		this.level = level;
	}

	public int getLevel()
	{
		return level;
	}
}
