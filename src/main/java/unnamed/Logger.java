/*
 * Sends log messages to Android logcat and, when file logging is on, to a log file, dropping any
 * message whose level is below the static threshold. It can also copy recent logcat output to a
 * file when the LOGCAT feature is on, stopping after one second, at a marker line it logged
 * itself, at end of output, or once the file would reach 1 MB. The byte counter behind that cap is
 * static, reset on each capture and seeded from the existing file's length.
 */
package unnamed;

import android.util.Log;

import com.appsee.AppseeBackgroundUploader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class Logger
{
	private static int logLevel = Log.DEBUG;
	private static boolean fileLogging;
	private static long fileBytesWritten = 0;
	
	public static void captureLogcat()
	{
		if (AppSettings.getInstance().getFeatures().contains(Feature.LOGCAT))
		{
			try
			{
				readLogcat();
			}
			catch (Exception e)
			{
				ErrorReporter.report(e, AppseeBackgroundUploader.g(""));
			}
		}
	}

	private static void readLogcat() throws Exception
	{
		Process process = Runtime.getRuntime().exec(AppseeBackgroundUploader.g(""));
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		FileOutputStream outputStream = null;
		String separator = AppseeBackgroundUploader.g("") + new Date();
		// The separator carries the current date and is logged before reading, so seeing it in the
		// output marks where the lines written before this capture end.
		Log.d("", separator);
		long timeStamp = NetworkMonitor.now();
		fileBytesWritten = 0;
		try
	    {
	        String line;
	        do
	        {
	            if ((NetworkMonitor.now() - timeStamp) > 1000) //reading for more than one second - just exit
	            	return;
	            
	            line = reader.readLine();
	            if (line == null)
	            	return;
	            
	            if (line.contains(separator))
	            	return;
	            
	            // The file is opened on the first line read, so a capture that ends at once
	            // creates no file; an existing file's length counts toward the cap.
	            if (outputStream == null)
	            {
	            	File file = FileUtils.getFile(AppseeBackgroundUploader.g(""));
	            	if (file.exists())
	    				fileBytesWritten = file.length();
	            	outputStream = new FileOutputStream(file, true);
	            	
	            	// The header written first also counts toward the 1 MB limit.
	            	if (!appendToFile(outputStream, AppseeBackgroundUploader.g(""))) //overfilling
	            		return;
	            }
			} while (appendToFile(outputStream, line));		    
	    }
		finally
		{
			if (outputStream != null)
				outputStream.close();
			
			reader.close();
			process.destroy();
		}
	}

	/**
	 * Adds the string's bytes, with the appended suffix, to the running total before writing, so a
	 * line that would bring the total to 1 MB or more is refused; e.g. at 1048000 bytes a 600-byte
	 * line gives 1048600, over 1048576, and since the total is not rolled back every later call
	 * also fails.
	 */
	private static boolean appendToFile(FileOutputStream fos, String s) throws Exception
	{
		s += AppseeBackgroundUploader.g("");
	    byte[] buffer = s.getBytes();
	    
	    fileBytesWritten += buffer.length;
	    if (fileBytesWritten < 1024 * 1024) //limit log file to 1 MB
	    {
	    	fos.write(buffer);
	        return true;
	    }
		
		return false;
	}
	
	public static void setFileLogging(boolean enabled)
	{
		fileLogging = enabled;
	}
	
	public static void setLogLevel(int level)
	{
		logLevel = level;
	}
	
	public static int getLogLevel()
	{
		return logLevel;
	}
	
	public static void logError(String message, int level)
	{
		log(message, null, level, true);
	}
	
	public static void logMessage(String message, int level)
	{
		log(message, null, level, false);
	}
	
	public static void log(String message, Exception e, int level, boolean isError)
	{
		// Calls in these files pass level 1, below the default threshold Log.DEBUG (3), so they
		// are dropped unless the level is lowered.
		if(level >= logLevel)
		{
			if (message == null)
				message = "";
			
			if (e != null)
				message += AppseeBackgroundUploader.g("") + e + AppseeBackgroundUploader.g("") + Log.getStackTraceString(e);
            
			// The thread id is added after any exception text, so it leads the whole message.
			message = AppseeBackgroundUploader.g("") + Thread.currentThread().getId() + AppseeBackgroundUploader.g("") + message;
            
            // Anything at DEBUG or above goes to Log.e even when it is not an error; only levels
            // below DEBUG use Log.d.
            if(isError || level >= Log.DEBUG)
            {
            	Log.e("", message);
            }
            else
            {
            	Log.d("", message);
            }

            // The file receives the same prefixed text as logcat.
            if (fileLogging)
            	FileUtils.appendLog(message);
		}
	}
}
