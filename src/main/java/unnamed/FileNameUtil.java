/*
 * Splits file names at their last dot, compares names allowing null, and hashes text.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class FileNameUtil
{
	public static String getType(String name)
	{
		int dot = name.lastIndexOf('.');
		// Example: "abc.mp4" gives type "mp4" and id "abc"; without a dot the type is empty.
		return dot >= 0 ? name.substring(dot + 1) : "";
	}

	public static String getSessionId(String name)
	{
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(0, dot) : name;
	}

	public static boolean isSame(String first, String second)
	{
		return first == null ? second == null : first.equals(second);
	}

	public static String hash(String text) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b));

		return hex.toString();
	}
}
