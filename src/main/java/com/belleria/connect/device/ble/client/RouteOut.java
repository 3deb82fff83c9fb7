/*
 * Plain holder for one route to upload. toJSONObj turns create_time and modified_time from
 * milliseconds into seconds, dividing by 1000, so 1500 ms becomes 1. It leaves out the device,
 * expiry and error fields.
 */
package com.belleria.connect.device.ble.client;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteOut {

    public long id = 0;
    public long create_time = 0;
    public long modified_time = 0;
    public long timestamp = 0;
    public String device_name = "";
    public String device_address = "";
    public int type = 0;
    public String filepath = "";
    public int size = 0;
    public long expire_date = 0;
    public int error_times = 0;
    public long error_date = 0;
    public int error_type = 0;

    public JSONObject toJSONObj() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
            obj.put("create_time", create_time / 1000);
            obj.put("modified_time", modified_time / 1000);
            obj.put("timestamp", timestamp);
            obj.put("type", type);
            obj.put("filepath", filepath);
            obj.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
