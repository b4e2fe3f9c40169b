/*
 * Holds the current output path in a volatile field for reading across threads.
 */
package unnamed;

class ColorBarRecorder
{
	private static volatile String outputPath;

	// The current session's video file name, null without a session
	public static String getOutputPath()
	{
		return outputPath;
	}

	public static void setOutputPath(String path)
	{
		outputPath = path;
	}
}
