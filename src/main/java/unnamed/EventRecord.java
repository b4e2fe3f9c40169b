/*
 * Holds a named, tagged list of string entries plus a digest computed once at construction from
 * the entry count, name, tag and entries. A null name or tag is replaced by an empty string before
 * hashing, so null and empty inputs give the same digest.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventRecord
{
	private String name;
	private String tag;
	private List<String> entries;
	private String digest;
	
	public EventRecord(String name, String tag, List<String> entries) throws Exception
	{
		this.name = name;
		this.tag = tag;
		this.entries = entries;
		
		if (this.name == null)
			this.name = "";
		
		if (this.tag == null)
			this.tag = "";			
		
		// The list reference is kept as given and the digest is not recomputed, so later changes
		// to that list show up in toJson but not in the digest.
		computeDigest();
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		// A null entries list serializes as an empty array.
		if (entries != null)
			for (String entry : entries) 
				array.put(entry);
		
		json.put(AppseeBackgroundUploader.g(""), digest);
		json.put(AppseeBackgroundUploader.g(""), name);
		json.put(AppseeBackgroundUploader.g(""), tag);
		json.put(AppseeBackgroundUploader.g(""), array);
		 
		return json;
	}
	
	private void computeDigest() throws Exception 
	{
		// For name n, tag t and entries x and y, the hashed text is 2ntxy; a null list contributes
		// count 0 and nothing else.
		int entriesLength = (entries != null) ? entries.size() : 0;
		
		StringBuilder builder = new StringBuilder();
		builder.append(entriesLength);
		if (name != null) builder.append(name);
		if (tag != null) builder.append(tag);
		if (entries != null)
			for (String entry : entries) 
				builder.append(entry);
		
		digest = AppseeBackgroundUploader.g("") + FileNameUtil.hash(builder.toString());
	}

	public String getTag() {
		return tag;
	}

	public String getDigest() {
		return digest;
	}
}
