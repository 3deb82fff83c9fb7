package biz.garrivia.sportnetlib;

/**
 * In-memory copy of one routein row (a route the host received). An id of 0 means the object has
 * not been stored yet.
 */
public class HostRouteIn {
	public long id;
	public long create_time;
	public long modified_time;
	public long timestamp;
	public int type;
	public String filepath;
	public int size;

	public HostRouteIn() {
		id = 0;
		create_time = 0;
		modified_time = 0;
		timestamp = 0;
		type = 0;
		filepath = "";
		size = 0;
	}
}
