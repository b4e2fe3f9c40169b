/*
 * Process-wide settings: the server's settings object is stored as name-keyed ConfigItem entries
 * and read back through typed getters, while the API key and server address are set locally. Names
 * the server has not sent read as null, false or an empty list, so reads before save return those
 * defaults.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AppSettings
{
	private static AppSettings instance;
	/**
	 * Every access locks on this map, so readers see a save's replacement of all entries in one
	 * step.
	 */
	private final Map<String, ConfigItem> items = new HashMap<String, ConfigItem>();
	private String apiKey;
	private String serverAddress = "http://localhost:8080/";

	public static synchronized AppSettings getInstance()
	{
		if (instance == null)
			instance = new AppSettings();

		return instance;
	}

	private AppSettings()
	{
	}

	// Keeps the server's settings, one ConfigItem per entry
	public void save(JSONObject settings)
	{
		synchronized (items)
		{
			// Clearing first means a setting left out of the new object reads as absent instead of
			// keeping its old value.
			items.clear();
			Iterator<String> names = settings.keys();
			while (names.hasNext())
			{
				String name = names.next();
				// Each entry keeps the string form and, when the value is a JSON array, the array
				// as well, so one name can be read either way.
				items.put(name, new ConfigItem(name, settings.optString(name), settings.optJSONArray(name)));
			}
		}
	}

	private ConfigItem getItem(String name)
	{
		synchronized (items)
		{
			return items.get(name);
		}
	}

	private String getValue(String name)
	{
		ConfigItem item = getItem(name);
		return item != null ? item.getValue() : null;
	}

	private boolean isOn(String name)
	{
		// parseBoolean is true only for "true" in any case; a missing setting gives null and so
		// false.
		return Boolean.parseBoolean(getValue(name));
	}

	private List<String> getItems(String name)
	{
		ConfigItem item = getItem(name);
		return item != null ? item.getItems() : new ArrayList<String>();
	}

	// Items are written "name:number"; the number is a codec's colour format or an option's value
	private List<CodecOption> getCodecList(String name)
	{
		List<CodecOption> codecs = new ArrayList<CodecOption>();
		for (String entry : getItems(name))
		{
			// lastIndexOf lets the name itself contain colons. Example: "x:y:21" gives name "x:y"
			// with 21 as both id and value; an entry without a colon or with a non-numeric tail
			// throws.
			int colon = entry.lastIndexOf(':');
			int number = Integer.parseInt(entry.substring(colon + 1).trim());
			codecs.add(new CodecOption(entry.substring(0, colon), number, number));
		}
		return codecs;
	}

	public boolean isEventsEnabled()
	{
		return isOn("events_enabled");
	}

	public Set<Feature> getFeatures()
	{
		Set<Feature> features = EnumSet.noneOf(Feature.class);
		List<String> names = getItems("features");
		// Names the enum does not know are ignored, and matching is case-sensitive on the constant
		// name.
		for (Feature feature : Feature.values())
			if (names.contains(feature.name()))
				features.add(feature);

		return features;
	}

	public boolean isNativeEnabled()
	{
		return isOn("native_enabled");
	}

	public List<CodecOption> getCodecs()
	{
		return getCodecList("codecs");
	}

	public List<CodecOption> getCodecOptions()
	{
		return getCodecList("codec_options");
	}

	public String getEncoderPreset()
	{
		return getValue("encoder_preset");
	}

	public boolean isEncoderResetDisabled()
	{
		return isOn("encoder_reset_disabled");
	}

	public String getAppKey()
	{
		return getValue("app_key");
	}

	public boolean isUploadAllowed()
	{
		return isOn("upload_allowed");
	}

	public boolean isWifiOnly()
	{
		return isOn("wifi_only");
	}

	public String getApiKey()
	{
		return apiKey;
	}

	public void setApiKey(String apiKey)
	{
		this.apiKey = apiKey;
	}

	public String getTempDir()
	{
		// Both paths need AppHolder set first; the cache directory may be emptied by the system
		// when storage runs low.
		return new File(AppHolder.getApplication().getCacheDir(), "video").getPath();
	}

	public String getStorageDirectory()
	{
		return new File(AppHolder.getApplication().getFilesDir(), "video").getPath();
	}

	public String getServerAddress()
	{
		return serverAddress;
	}

	// Points the upload client at a server elsewhere than the default address
	public void setServerAddress(String serverAddress)
	{
		this.serverAddress = serverAddress;
	}
}
