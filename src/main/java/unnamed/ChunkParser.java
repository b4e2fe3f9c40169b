/*
 * Performs blocking HTTP exchanges with the server address held in AppSettings: settings requests
 * are GETs, chunk uploads POST the chunk bytes, and each reply must be a 200 whose body is a JSON
 * object. The connection in progress sits in a volatile field so another thread can abort it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

// The upload client: asks the server for the app's settings and sends files to it chunk by chunk
class ChunkParser
{
	/**
	 * Set only while request runs and cleared in its finally block, so disconnect with nothing in
	 * progress does nothing.
	 */
	private volatile HttpURLConnection connection;

	public JSONObject fetchSettings(String apiKey) throws Exception
	{
		// A null key makes URLEncoder throw before any connection opens.
		return request("settings?key=" + encode(apiKey), null);
	}

	public JSONObject uploadChunk(byte[] chunk, String key, String fileName, long offset, long length) throws Exception
	{
		return request("upload?key=" + encode(key) + "&name=" + encode(fileName) + "&offset=" + offset + "&length=" + length, chunk);
	}

	// Drops the connection in progress
	public void disconnect()
	{
		HttpURLConnection current = connection;
		if (current != null)
			current.disconnect();
	}

	private static String encode(String value) throws IOException
	{
		return URLEncoder.encode(value, "UTF-8");
	}

	private JSONObject request(String path, byte[] body) throws Exception
	{
		HttpURLConnection current = (HttpURLConnection) new URL(AppSettings.getInstance().getServerAddress() + path).openConnection();
		connection = current;
		try
		{
			if (body != null)
			{
				current.setRequestMethod("POST");
				current.setDoOutput(true);
				OutputStream output = current.getOutputStream();
				output.write(body);
				output.close();
			}

			int status = current.getResponseCode();
			// Any other status, including other 2xx codes, becomes an IOException naming the
			// status and path.
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("Server answered " + status + " for " + path);

			InputStream input = current.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream; the n > 0 test also stops on a zero-byte
			// read.
			for (int n = input.read(buffer); n > 0; n = input.read(buffer))
				reply.write(buffer, 0, n);

			input.close();
			return new JSONObject(reply.toString("UTF-8"));
		}
		finally
		{
			connection = null;
			current.disconnect();
		}
	}
}
