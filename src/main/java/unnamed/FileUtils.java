/*
 * File access for the recording folder: relative names resolve inside it, absolute names are used
 * as given, and chunks are read at an offset. The log file is appended one line at a time under a
 * class lock.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class FileUtils
{
	private static final String LOG_FILE = "recording.log";

	// The library's files live in their own folder inside the app's files folder,
	// apart from the files that other parts of the app keep there
	private static File getDirectory()
	{
		File directory = new File(AppHolder.getApplication().getFilesDir(), "recording");
		// Called on every lookup so the folder exists before any file is opened; a failure is
		// silent and shows at the later open.
		directory.mkdirs();
		return directory;
	}

	public static File getFile(String name)
	{
		File file = new File(name);
		return file.isAbsolute() ? file : new File(getDirectory(), name);
	}

	public static List<File> listFiles()
	{
		File[] files = getDirectory().listFiles();
		// listFiles returns null if the directory cannot be read, which becomes an empty list.
		return files != null ? new ArrayList<File>(Arrays.asList(files)) : new ArrayList<File>();
	}

	public static File findFile(String name)
	{
		File file = getFile(name);
		return file.exists() ? file : null;
	}

	public static boolean delete(File file)
	{
		return file.delete();
	}

	public static byte[] readChunk(File file, long offset, long max) throws IOException
	{
		RandomAccessFile input = new RandomAccessFile(file, "r");
		try
		{
			// Size is the smaller of max and the bytes left after offset, floored at 0. Example: a
			// 100-byte file with offset 80 and max 50 gives 20 bytes; an offset past the end gives
			// an empty array.
			byte[] chunk = new byte[(int) Math.max(0, Math.min(max, input.length() - offset))];
			input.seek(offset);
			input.readFully(chunk);
			return chunk;
		}
		finally
		{
			input.close();
		}
	}

	public static String readFile(File file)
	{
		try
		{
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			// An unreadable file reads as empty text.
			return "";
		}
	}

	public static synchronized void appendLog(String line)
	{
		try
		{
			FileWriter writer = new FileWriter(getFile(LOG_FILE), true);
			writer.write(line + "\n");
			writer.close();
		}
		catch (IOException e)
		{
			android.util.Log.e("", "Cannot write the log file", e);
		}
	}
}
