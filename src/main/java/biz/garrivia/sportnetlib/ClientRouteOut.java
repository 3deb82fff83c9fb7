/*
 * Holds one outgoing route record as public fields, with times in milliseconds as
 * ClientProviderUtilsImpl stores them, and turns it into a JSON object with times in whole
 * seconds.
 */
package biz.garrivia.sportnetlib;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRouteOut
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
	public long				expire_date		= 0; 
	public int				error_times		= 0;
	public long				error_date		= 0;
	public int				error_type		= 0;

	/**
	 * Only id, the two times, timestamp, type, filepath and size go into the JSON; device_name,
	 * device_address and the expiry and error fields are left out. Dividing by 1000 truncates, so
	 * a create_time of 1999 becomes 1. On JSONException the partly filled object is returned.
	 */
	public JSONObject toJSONObj()
	{
		JSONObject jsonObj = null;

		try
		{
			jsonObj = new JSONObject();
			jsonObj.put(INF._ID, id);
			jsonObj.put(INF._CREATED_DATE, create_time / 1000L);
			jsonObj.put(INF._MODIFIED_DATE, modified_time / 1000L);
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
