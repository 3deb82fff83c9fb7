/*
 * Holds one track-out record as public fields that HostProviderUtilsImpl fills from and writes to
 * the table, and can export part of it as JSON.
 */
package biz.garrivia.sportnetlib;

import org.json.JSONException;
import org.json.JSONObject;

public class HostTrackOut {
	public long id;
	public long create_time;
	public long modified_time;	
	public long timestamp;
	public int type;	
	public String filepath;
	public int size;
	
	public int senttimes;
	public long sent_date;
	
	public static final int TYPE_UNKNOW = 0;
	public static final int TYPE_BIKE_TRACK = 1;
	public static final int TYPE_BIKE_ROUTE = 2;
	
	public HostTrackOut() {
		id = 0;
		create_time = 0;
		modified_time = 0;
		timestamp = 0;
		type = TYPE_UNKNOW;
		// Path starts as an empty string, so a fresh object never has a null path.
		filepath = "";
		size = 0;
		
		senttimes=0;
		sent_date = 0;
	}
	
	/**
	 * Created and modified times are divided by 1000, turning milliseconds into whole seconds
	 * (12345 becomes 12), while timestamp is passed unchanged; sent count and sent date are not
	 * exported. If a put fails, the fields put so far are returned.
	 */
	public JSONObject toJSONObj() {
		JSONObject jobj = null;
		try {
			jobj = new JSONObject();
			jobj.put("id", id);
			jobj.put("create_time", create_time/1000);
			jobj.put("modified_time", modified_time/1000);
			jobj.put("timestamp", timestamp);
			jobj.put("type", type);
			jobj.put("filepath", filepath);
			jobj.put("size", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}
}
