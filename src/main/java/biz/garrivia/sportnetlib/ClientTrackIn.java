/*
 * Holds one incoming track record and converts it to and from JSON; in JSON the times travel as
 * seconds, while the fields hold milliseconds. getArray and getInstance(String) parse text,
 * getInstance(JSONObject) builds the object, and toJSONObj writes the same key strings back out.
 * device_name and device_address are neither read from nor written to JSON.
 */
package biz.garrivia.sportnetlib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientTrackIn
{
	public static final int TYPE_UNKNOW = 0;
	public long             id           = 0;
	public long             create_time  = 0;
	public long             modified_time  = 0;
	public long             timestamp       = 0;
	public String           device_name     = "";
	public String           device_address  = "";
	public int              type           = TYPE_UNKNOW;
	public String           filepath       = "";
	public int              size           = 0;
	
	/**
	 * Returns null for malformed text, or when the parsed object has no id.
	 */
	public static ClientTrackIn getInstance(String json)
	{
		ClientTrackIn in = null;

		try
		{
			in = getInstance(new JSONObject(json));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return in;
	}

	public static ClientTrackIn getInstance(JSONObject jsonObj)
	{
		ClientTrackIn in = null;

		// An object without an id key yields null; every other key is optional and keeps its field
		// default when absent.
		if ((jsonObj != null) && jsonObj.has(INF._ID))
		{
			in = new ClientTrackIn();
			// If a present value has the wrong type, its getter throws: fields set before it are
			// kept, the rest keep their defaults, and the object is still returned.
			try
			{
				in.id = jsonObj.getLong(INF._ID);
				// Times are transferred in seconds
				if (jsonObj.has(INF._CREATED_DATE))                 
				{                                                   
					// For example, a value of 5 is stored as 5000 ms.
					in.create_time = jsonObj.getLong(INF._CREATED_DATE) * 1000;  
				}                                                   
				if (jsonObj.has(INF._MODIFIED_DATE))                
				{                                                   
					in.modified_time = jsonObj.getLong(INF._MODIFIED_DATE) * 1000;
				}                                                   
				if (jsonObj.has(INF._TIMESTAMP))
				{
					in.timestamp = jsonObj.getLong(INF._TIMESTAMP);
				}
				if (jsonObj.has(INF._TYPE))
				{
					in.type = jsonObj.getInt(INF._TYPE);
				}
				if (jsonObj.has(INF._FILEPATH))
				{
					in.filepath = jsonObj.getString(INF._FILEPATH);
				}
				if (jsonObj.has(INF._SIZE))
				{
					in.size = jsonObj.getInt(INF._SIZE);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return in;
	}

	/**
	 * Items without an id are dropped. A non-object item or malformed text ends the loop through
	 * JSONException, keeping whatever was added before; the result is never null.
	 */
	public static ArrayList<ClientTrackIn> getArray(String json)
	{
		ArrayList<ClientTrackIn> inArray = new ArrayList<ClientTrackIn>();

		try
		{
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if (jsonObj != null)
				{
					ClientTrackIn in = getInstance(jsonObj);
					if (in != null)
						inArray.add(in);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return inArray;
	}

	public JSONObject toJSONObj()
	{
		JSONObject jsonObj = null;

		try
		{
			jsonObj = new JSONObject();
			jsonObj.put(INF._ID, id);
			// Integer division truncates, so 1500 ms goes out as 1 and reads back through
			// getInstance as 1000 ms.
			jsonObj.put(INF._CREATED_DATE, create_time / 1000);
			jsonObj.put(INF._MODIFIED_DATE, modified_time / 1000);
			jsonObj.put(INF._TIMESTAMP, timestamp);
			jsonObj.put(INF._TYPE, type);
			jsonObj.put(INF._FILEPATH, filepath);
			jsonObj.put(INF._SIZE, size);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObj;
	}

	private static class INF
	{
		private static final String _ID            = "id";
		private static final String _CREATED_DATE  = "create_time";
		private static final String _MODIFIED_DATE = "modified_time";
		private static final String _TIMESTAMP     = "timestamp";
		private static final String _TYPE          = "type";
		private static final String _FILEPATH      = "filepath";
		private static final String _SIZE          = "size";
	}
}
