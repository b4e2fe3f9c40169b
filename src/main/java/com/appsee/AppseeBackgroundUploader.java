/*
 * Passes strings through unchanged; decodeString only forwards to g and adds nothing.
 */
package com.appsee;

public class AppseeBackgroundUploader
{
	// Strings stay as they are written: nothing is decoded
	public static String g(String s)
	{
		return s;
	}

	public static String decodeString(String s)
	{
		return g(s);
	}
}
