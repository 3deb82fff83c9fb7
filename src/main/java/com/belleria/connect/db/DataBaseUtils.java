package com.belleria.connect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belleria.connect.R;
import com.belleria.connect.common.Loog;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.data.MyUploadStatus;
import com.belleria.connect.data.PartyData;
import com.belleria.connect.data.PartyData_Detail;
import com.belleria.connect.data.Plan;
import com.belleria.connect.data.Step;
import com.belleria.connect.data.TopicItems;
import com.belleria.connect.data.TopicSteps;
import com.belleria.connect.data.Topics;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceUsage;
import com.belleria.connect.device.MyDevice;
import com.belleria.connect.record.RecordData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Only constants live at class level; because every method locks DataBaseUtils.class, a slow query
 * in one helper holds up every other helper, readers and writers alike, until it returns.
 */
public class DataBaseUtils {

	/**
	 * Tag for most android.util.Log calls, those in the cache-status, device and usage methods;
	 * TAG below is the tag the other methods pass to Loog.
	 */
	private static final String LOG_TAG = "Tool_DataBaseUtils";

	// ------------------------------------  Table_Route Start ------------------------------------

	public static final String TAG = "DataBaseUtils";

	/**
	 * Insert data into Table_Route.
	 * 
	 * @param context
	 * @param route
	 * @return
	 */
	public static synchronized long insertRoute(
			Context context, MyRoute route) {
		Loog.d(TAG, "insertRoute");
		
		// Returns -1 when route is null or no database handle is available, otherwise whatever
		// insertDB returns for Table_Route; nothing here checks whether the same (_id, _type) pair
		// is already stored, which isRouteExist can answer beforehand.
		long rowID = -1;
		if (route == null)
			return rowID;
		
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();
			
			// These column names must match the ones readMyRouteItem looks up with
			// getColumnIndexOrThrow; a name changed on only one side makes reading throw
			// IllegalArgumentException.
			values.put("_id", route.getId());
			values.put("_type", route.getType());
			values.put("_name", route.getName());
			values.put("_distance", route.getDistance());
			values.put("_ascent", route.getAscent());
			values.put("_descent", route.getDescent());
			values.put("_difficulty", route.getDifficulty());
			values.put("_thumbnail", route.getThumbnail());
			values.put("_filePath", route.getFilePath());
			values.put("_updatetime", route.getDatetimeUpdate());
			values.put("_createtime", route.getDatetimeCreate());
			
			rowID = db.insertDB("Table_Route", values);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}

	/**
	 * Check if the route exists in the database.
	 * 
	 * @param context
	 * @param id
	 * @param type
	 * @return
	 */
	public static synchronized boolean isRouteExist(
			Context context, String id, String type) {
		// A route is identified by the pair (_id, _type); both values are bound as ? arguments
		// rather than pasted into the SQL, so ids containing quotes need no escaping.
		String whereClause = "_id=? AND _type=?";
		String[] whereArgs = new String[] { 
				id, type 
		};
		
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			Cursor cursor = db.queryDB("Table_Route", null, whereClause, whereArgs, null);

			// True as soon as the cursor has a first row, with the cursor closed before returning;
			// an empty result, a null cursor or a missing handle all end in false.
			if (cursor != null) 
				if (cursor.moveToFirst()) {
					Loog.d(TAG, "isRouteExist - "+ id + "(" + type + ")");
					cursor.close();
					return true;
				}
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	/**
	 * Delete the route from Table_Route.
	 * 
	 * @param context
	 * @param route
	 * @return
	 */
	public static synchronized int deleteRoute(
			Context context, MyRoute route) {
		Loog.d(TAG, "deleteRoute");
		
		// -1 covers both a null route and a missing database handle; otherwise the count from
		// deleteDB for rows matching the route's (_id, _type) is passed through unchanged.
		if (route == null)
			return -1;
		
		String whereClause = "_id=? AND _type=?";
		String[] whereArgs = new String[] { 
				route.getId(), route.getType() 
		};

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			int rows = db.deleteDB("Table_Route", whereClause, whereArgs);
			Loog.d(TAG, "   rows=" + rows);

			return rows;
		}
		return -1;
	}

	/**
	 * Get a list of all routes in Table_Route.
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized List<MyRoute> readMyRoute(Context context) {
		Loog.d(TAG, "readMyRoute");
		
		List<MyRoute> myRouteList = new ArrayList<MyRoute>();
		
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			Cursor cursor = db.queryDB("Table_Route", null, null, null, null);

			// Walks the cursor backwards from moveToLast with moveToPrevious, so the list is the
			// reverse of the order the unsorted query yields: if the cursor returns A, B, C the
			// list is [C, B, A]. An empty table makes moveToLast fail and gives an empty list.
			if (cursor != null && cursor.moveToLast()) {
				do {
					MyRoute myRoute = readMyRouteItem(cursor);
					
					myRouteList.add(myRoute);
				} while (cursor.moveToPrevious());
			}
			if (cursor != null)
				cursor.close();
		}
		return myRouteList;
	}

	/**
	 * Get a route from Table_Route.
	 * 
	 * @param context
	 * @param id
	 * @param type
	 * @return
	 */
	public static synchronized MyRoute readMyRoute(
			Context context, String id, String type) {
		Loog.d(TAG, "readMyRoute - " + type + "/" + id);
		
		// Returns the first row matching (_id, _type), or null when none matches or no handle
		// exists. The parameters come as id then type, the opposite order from readRoute below,
		// which binds the same two columns.
		MyRoute myRoute = null;
		
		String whereClause = "_id=? AND _type=?";
		String[] whereArgs = new String[] { 
				id, type 
		};

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			Cursor cursor = db.queryDB("Table_Route", null, whereClause, whereArgs, null);

			if (cursor != null && cursor.moveToFirst()) {
				myRoute = readMyRouteItem(cursor);
			}
		}
		return myRoute;
	}

	/**
	 * Get a route from Table_Route.
	 * 
	 * @param context
	 * @param type
	 * @param id
	 * @return
	 */
	public static synchronized MyRoute readRoute(
			Context context, String type, String id) {
		// Same lookup as readMyRoute(context, id, type) but with the arguments swapped: type comes
		// first here, so passing them in the other method's order would match nothing unless the
		// two values happen to be equal. This variant closes its cursor before returning.
		Loog.d(TAG, "readMyRoute - " + type);
		
		MyRoute myRoute = null;
		
		String whereClause = "_type=? AND _id=?";
		String[] whereArgs = new String[] { 
				type, id 
		};
		
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			Cursor cursor = db.queryDB("Table_Route", null, whereClause, whereArgs, null);

			if (cursor != null && cursor.moveToFirst()) {
				myRoute = readMyRouteItem(cursor);
			}
			if (cursor != null)
				cursor.close();
		}
		return myRoute;
	}

	/**
	 * Parsing Cursor values.
	 * 
	 * @param cursor
	 * @return
	 */
	public static synchronized MyRoute readMyRouteItem(Cursor cursor) {
		// Reads only the row the cursor is already on and never moves it, so callers must position
		// it first with moveToFirst, moveToLast or a loop; distances and heights come back as
		// doubles, difficulty as an int and both datetimes as strings.
		Loog.d(TAG, "readMyRouteItem");

		String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
		String type = cursor.getString(cursor.getColumnIndexOrThrow("_type"));
		String name = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
		double distance = cursor.getDouble(cursor.getColumnIndexOrThrow("_distance"));
		double ascent = cursor.getDouble(cursor.getColumnIndexOrThrow("_ascent"));
		double descent = cursor.getDouble(cursor.getColumnIndexOrThrow("_descent"));
		int difficulty = cursor.getInt(cursor.getColumnIndexOrThrow("_difficulty"));
		
		String thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("_thumbnail"));
		String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_filePath"));
		String updateTime = cursor.getString(cursor.getColumnIndexOrThrow("_updatetime"));
		String createTime = cursor.getString(cursor.getColumnIndexOrThrow("_createtime"));
				
		MyRoute myRoute = new MyRoute();
		
		myRoute.setId(id);
		myRoute.setType(type);
		myRoute.setName(name);
		myRoute.setDistance(distance);
		myRoute.setAscent(ascent);
		myRoute.setDescent(descent);
		myRoute.setDifficulty(difficulty);
		
		myRoute.setThumbnail(thumbnail);
		myRoute.setFilePath(filePath);
		myRoute.setDatetimeUpdate(updateTime);
		myRoute.setDatetimeCreate(createTime);
		
		return myRoute;
	}

	// ------------------------------------ Table_Route End ------------------------------------


	// ------------------------------------ Table_Record Start ------------------------------------

	/**
	 * Insert data into Table_Record and Table_Mapping_Record_Detail.
	 * 
	 * @param context
	 * @param recordData
	 * @return
	 */
	public static synchronized long insertRecord(
			Context context, RecordData recordData) {
		Loog.d(TAG, "insertRecord");
		long rowID = -1;
		if (recordData == null)
			return rowID;
		
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();
			// The start time in milliseconds is the only key tying a Table_Record row to its
			// detail rows and is what searchRecord, updataRecord, setRecordDetails and
			// deleteRecord match on, so two records starting in the same millisecond would share
			// detail rows; a null startTime throws NullPointerException here.
			long timestamp = recordData.startTime.getTime(); 
			values.put("_timestamp", timestamp);
			values.put("_totalTime", recordData.totalTime);
			values.put("_movingTime", recordData.movingTime);
			values.put("_distance", recordData.distance);
			values.put("_dataPath", recordData.dataPath);
			values.put("_avgSpeed", recordData.avgSpeed);
			values.put("_maxSpeed", recordData.maxSpeed);
			values.put("_avgHeartRate", recordData.avgHeartRate);
			values.put("_maxHeartRate", recordData.maxHeartRate);
			values.put("_avgCadence", recordData.avgCadence);
			values.put("_maxCadence", recordData.maxCadence);
			values.put("_avgPower", recordData.avgPower);
			values.put("_maxmaxPower", recordData.maxPower);
			values.put("_avgAltitude", recordData.avgAltitude);
			values.put("_maxAltitude", recordData.maxAltitude);
			values.put("_avgTemperature", recordData.avgTemperature);
			values.put("_maxTemperature", recordData.maxTemperature);
			values.put("_totalAscent", recordData.totalAscent);
			values.put("_totalDescent", recordData.totalDescent);
			
			//	add for Bicycle
			values.put("_normalized_power", recordData.normalized_power);
			values.put("_training_stress_score", recordData.training_stress_score);
			values.put("_intensity_factor", recordData.intensity_factor);
			values.put("_avg_left_pedal_smoothness", recordData.avg_left_pedal_smoothness);
			values.put("_avg_right_pedal_smoothness", recordData.avg_right_pedal_smoothness);
			values.put("_avg_left_torque_effectiveness", recordData.avg_left_torque_effectiveness);
			values.put("_avg_right_torque_effectiveness", recordData.avg_right_torque_effectiveness);
			values.put("_left_right_balance", recordData.left_right_balance);
			values.put("_zonesTarget_MaxHeartRate", recordData.zonesTarget_MaxHeartRate);
			values.put("_zonesTarget_FTP", recordData.zonesTarget_FTP);
			values.put("_deviceSeries", recordData.deviceSeries);
			
			//for Barometer
			values.put("_oca", recordData.oca);
			values.put("_ocp", recordData.ocp);
			
			
			// No _type value is written by this insert; the record's type is set afterwards by
			// updataRecord, and the _type filters in readRecordDataForDate, queryLastRecord and
			// queryRecordByType depend on that column.
			rowID = db.insertDB("Table_Record", values);
			Loog.d(TAG, "   rowID=" + rowID);

			// Detail rows are written only after insertDB did not return -1, one row per series
			// keyed by (timestamp, type number); their own insert results are only logged, so the
			// returned rowID reflects the Table_Record insert alone. A new series needs a new
			// number here and in the setRecordDetails switch.
			if (rowID != -1) {
				// Detail types: 0 distance, 1 speed, 2 heart rate, 3 cadence, 4 power,
				// 5 altitude, 6 temperature, 7 location, 8 lap
				insertRecordDetail(context, timestamp, 0, recordData.getDistancesJsonArr());
				insertRecordDetail(context, timestamp, 1, recordData.getSpeedsJsonArr());
				insertRecordDetail(context, timestamp, 2, recordData.getHeartRatesJsonArr());
				insertRecordDetail(context, timestamp, 3, recordData.getCadencesJsonArr());
				insertRecordDetail(context, timestamp, 4, recordData.getPowersJsonArr());
				insertRecordDetail(context, timestamp, 5, recordData.getAltitudesJsonArr());
				insertRecordDetail(context, timestamp, 6, recordData.getTemperaturesJsonArr());
				insertRecordDetail(context, timestamp, 7, recordData.getLocationsJsonArr());
				insertRecordDetail(context, timestamp, 8, recordData.getLapsJsonArr());
			}
		}
		return rowID;
	}

	/**
	 * Insert data into Table_Mapping_Record_Detail.
	 * 
	 * @param context
	 * @param timestamp
	 * @param dataType
	 * @param detailArr
	 */
	private static synchronized void insertRecordDetail(
			Context context, long timestamp, int dataType, JSONArray detailArr) {
		// Opens its own DataBase on each call, so a single insertRecord creates ten DataBase
		// instances: one for the record and one for each of the nine series.
		Loog.d(TAG, "insertRecordDetail");
		
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();
			values.put("_timestamp", timestamp);
			values.put("_detail_type", dataType);
			// detailArr must be non-null, since its length is read here before anything else.
			Loog.d(TAG, "   detailArr length=" + detailArr.length());
			// The array is stored as the bytes of its JSON text in the platform default charset;
			// setRecordDetails turns them back with new String(byte[]), also in the default
			// charset, so both sides must change together.
			values.put("_detail_data", detailArr.toString().getBytes());
			
			long mappingID = db.insertDB("Table_Mapping_Record_Detail", values);
			Loog.d(TAG, "   rowID=" + mappingID);
		}
	}
    
	/**
     * Get all records, newest first.
     * 
     * @param context
     * @return
     */
    public static synchronized List<RecordData> queryAllRecord(
    		Context context) {
    	Loog.d(TAG, "queryRecord");
    	
    	// Newest first by _timestamp; each RecordData gets only the summary columns, and its
    	// series lists are not loaded here but by a separate setRecordDetails call.
    	List<RecordData> dataList = new ArrayList<RecordData>();
    	
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {

			String orderBy = "_timestamp desc";
	        Cursor cursor = db.queryDB(
	        		"Table_Record", null, null, null, orderBy);
	        
	        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
	        	
	    		do {
	        		RecordData recordData = readRecordWithCursor(cursor);
					dataList.add(recordData);
					
				} while (cursor.moveToNext());
	        }
	        if (cursor != null)
	        	cursor.close();
		}

		return dataList;
    }
    
    /**
     * Get the records of the given type from startTimestamp (inclusive) to endTimestamp (exclusive).
     * 
     * @param context
     * @param startTimestamp
     * @param endTimestamp
     * @param type
     * @return
     */
    public static synchronized List<RecordData> readRecordDataForDate(
    		Context context, long startTimestamp, long endTimestamp, int type) {
    	Loog.d(TAG, "readRecordDataForDate");
    	
    	List<RecordData> dataList = new ArrayList<RecordData>();
    	
    	// Half-open window: with startTimestamp 1000 and endTimestamp 2000 a record at 1000 is
    	// returned and one at 2000 is not, so consecutive windows such as [1000,2000) and
    	// [2000,3000) never return the same record twice. The type is bound as its decimal text,
    	// e.g. 3 becomes "3".
    	String selection = "_timestamp>=? and _timestamp<? and _type=?";
    	String[] selectionArgs = new String[] { 
    			String.valueOf(startTimestamp), String.valueOf(endTimestamp), 
    			String.valueOf(type) 
        };
    	

    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {

			String orderBy = "_timestamp desc";
	        Cursor cursor = db.queryDB(
	        		"Table_Record", null, selection, selectionArgs,orderBy);
	        
	        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
	        	
	        	Log.d("TAG_Date", "" + cursor.getColumnCount());
	    		do {
	        		RecordData recordData = readRecordWithCursor(cursor);
					dataList.add(recordData);
	        		
				} while (cursor.moveToNext());
	        }
		}

		return dataList;
    }
    
    /**
     * Check whether the record exists in Table_Record.
     * 
     * @param context
     * @param recordData
     * @return
     */
    public static synchronized boolean searchRecord(
    		Context context, RecordData recordData) {
    	Loog.d(TAG, "searchRecord");

        // Existence is judged by start time alone, so any stored record with the same millisecond
        // timestamp counts as a match whatever its other fields; recordData and its startTime must
        // be non-null because getTime() is called before any check.
        String selection = "_timestamp=?";
        String[] selectionArgs = new String[] {
                String.valueOf(recordData.startTime.getTime())
        };

    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			
			Cursor cursor = db.queryDB("Table_Record", null, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
        		
				return true;
			}
		}
		
		return false;
	}
   
    /**
     * Get the latest record of the given type.
     * 
     * @param context
     * @param filterDevice
     * @return
     */
    public static synchronized List<RecordData> queryLastRecord(
    		Context context, int filterDevice) {
    	Loog.d(TAG, "queryRecord");
    	
    	List<RecordData> dataList = new ArrayList<RecordData>();
    	
        // The limit travels inside the order-by string as "_timestamp desc LIMIT 1", relying on
        // queryDB placing that text at the end of the query, so only the newest record of the type
        // is asked for; the result is still a list, empty when the type has no records.
        String selection = "_type=?";
        String[] selectionArgs = new String[] {
                String.valueOf(filterDevice)
        };
        String limit = "1";
    	
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {

			String orderBy = "_timestamp desc " + "LIMIT "+limit;
	        Cursor cursor = db.queryDB(
	        		"Table_Record", null, selection, selectionArgs,orderBy);
	        
	        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
	        	
	    		do {
	        		RecordData recordData = readRecordWithCursor(cursor);
					dataList.add(recordData);
	        		
				} while (cursor.moveToNext());
	        }
		}

		return dataList;
    }
    
    /**
     * Update the type in Table_Record
     * 
     * @param context
     * @param recordData
     * @return
     */
    public static synchronized int updataRecord(
    		Context context, RecordData recordData) {
    	Loog.d(TAG, "updataRecord");
    	

    	if (recordData == null)
    		return -1;
    	
        // Only the _type column is rewritten, for every row whose _timestamp equals the record's
        // start time in milliseconds; the result is updateDB's row count, or -1 for a null record
        // or a missing handle.
        String selection = "_timestamp=?";
        String[] selectionArgs = new String[] {
                String.valueOf(recordData.startTime.getTime())
        };

    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();

			values.put("_type", recordData.getType());

			int rows = db.updateDB("Table_Record", values, selection, selectionArgs);
			Loog.d(TAG, "   rows=" + rows);

			return rows;
		}
		
		return -1;

    }
    
    /**
     * Read a RecordData from the current cursor row.
     * 
     * @param cursor
     * @return
     */
    private static synchronized RecordData readRecordWithCursor(Cursor cursor) {
    	
    	// Reverse of the column mapping in insertRecord for the current row only; every column
    	// name, including _maxmaxPower for maxPower, must stay identical on both sides or
    	// getColumnIndexOrThrow throws, and the stored milliseconds are wrapped back into a Date
    	// for startTime.
    	RecordData recordData = new RecordData();

    	recordData.dataPath = cursor.getString(cursor.getColumnIndexOrThrow("_dataPath"));
		recordData.startTime = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("_timestamp")));
		recordData.totalTime = cursor.getLong(cursor.getColumnIndexOrThrow("_totalTime"));
		recordData.movingTime = cursor.getLong(cursor.getColumnIndexOrThrow("_movingTime"));
		recordData.distance = cursor.getFloat(cursor.getColumnIndexOrThrow("_distance"));
		recordData.avgSpeed = cursor.getFloat(cursor.getColumnIndexOrThrow("_avgSpeed"));
		recordData.maxSpeed = cursor.getFloat(cursor.getColumnIndexOrThrow("_maxSpeed"));
		recordData.avgHeartRate = cursor.getInt(cursor.getColumnIndexOrThrow("_avgHeartRate"));
		recordData.maxHeartRate = cursor.getInt(cursor.getColumnIndexOrThrow("_maxHeartRate"));
		recordData.avgCadence = cursor.getInt(cursor.getColumnIndexOrThrow("_avgCadence"));
		recordData.maxCadence = cursor.getInt(cursor.getColumnIndexOrThrow("_maxCadence"));
		recordData.avgPower = cursor.getInt(cursor.getColumnIndexOrThrow("_avgPower"));
		recordData.maxPower = cursor.getInt(cursor.getColumnIndexOrThrow("_maxmaxPower"));
		recordData.avgAltitude = cursor.getFloat(cursor.getColumnIndexOrThrow("_avgAltitude"));
		recordData.maxAltitude = cursor.getFloat(cursor.getColumnIndexOrThrow("_maxAltitude"));
		recordData.avgTemperature = cursor.getFloat(cursor.getColumnIndexOrThrow("_avgTemperature"));
		recordData.maxTemperature = cursor.getFloat(cursor.getColumnIndexOrThrow("_maxTemperature"));
		recordData.totalAscent = cursor.getInt(cursor.getColumnIndexOrThrow("_totalAscent"));
		recordData.totalDescent = cursor.getInt(cursor.getColumnIndexOrThrow("_totalDescent"));
		
		//	add for Bicycle
		recordData.normalized_power = cursor.getInt(cursor.getColumnIndexOrThrow("_normalized_power"));
		recordData.training_stress_score = cursor.getFloat(cursor.getColumnIndexOrThrow("_training_stress_score"));
		recordData.intensity_factor = cursor.getFloat(cursor.getColumnIndexOrThrow("_intensity_factor"));
		recordData.avg_left_pedal_smoothness = cursor.getFloat(cursor.getColumnIndexOrThrow("_avg_left_pedal_smoothness"));
		recordData.avg_right_pedal_smoothness = cursor.getFloat(cursor.getColumnIndexOrThrow("_avg_right_pedal_smoothness"));
		recordData.avg_left_torque_effectiveness = cursor.getFloat(cursor.getColumnIndexOrThrow("_avg_left_torque_effectiveness"));
		recordData.avg_right_torque_effectiveness = cursor.getFloat(cursor.getColumnIndexOrThrow("_avg_right_torque_effectiveness"));
		recordData.left_right_balance = cursor.getInt(cursor.getColumnIndexOrThrow("_left_right_balance"));
		recordData.zonesTarget_MaxHeartRate= cursor.getInt(cursor.getColumnIndexOrThrow("_zonesTarget_MaxHeartRate"));
		recordData.zonesTarget_FTP= cursor.getInt(cursor.getColumnIndexOrThrow("_zonesTarget_FTP"));
		recordData.deviceSeries= cursor.getString(cursor.getColumnIndexOrThrow("_deviceSeries"));
		
		//for Barometer
		recordData.oca= cursor.getFloat(cursor.getColumnIndexOrThrow("_oca"));
		recordData.ocp= cursor.getFloat(cursor.getColumnIndexOrThrow("_ocp"));
		
    	return recordData;
    }
    
    /**
     * Read the detail lists of the RecordData from Table_Mapping_Record_Detail.
     * 
     * @param context
     * @param recordData
     */
    public static synchronized void setRecordDetails(
    		Context context, RecordData recordData) {
    	Loog.d(TAG, "setRecordDetails");
    	
        // Loads every detail row sharing the record's start time and hands each parsed JSONArray
        // to a setter chosen by its _detail_type; recordData and its startTime must be non-null
        // since getTime() is called first.
        String selection = "_timestamp=?";
        String[] selectionArgs = new String[] {
                String.valueOf(recordData.startTime.getTime())
        };

    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {

	        Cursor cursor = db.queryDB("Table_Mapping_Record_Detail", null, selection, selectionArgs, null);
	        
	        if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {
	        	
	        	
	        	do{
	        		int detailType = cursor.getInt(cursor.getColumnIndexOrThrow("_detail_type"));
	        		// Decodes the blob with the platform default charset, matching getBytes() in
	        		// insertRecordDetail.
	        		String detail_data = new String(cursor.getBlob(cursor.getColumnIndexOrThrow("_detail_data")));
	        		
	        		JSONArray detailListArr;
	        		try {
	        			detailListArr = new JSONArray(detail_data);
	        			
	        			// Cases 0 to 8 follow the numbering insertRecord writes; an unknown number
	        			// is only logged, and a series with no row leaves that list as the
	        			// RecordData already had it.
	        			switch (detailType) {
						case 0:		// distance
							recordData.setDistanceList(detailListArr);
							break;
						case 1:		// speed
							recordData.setSpeedList(detailListArr);
							break;
						case 2:		// heart rate
							recordData.setHeartRateList(detailListArr);
							break;
						case 3:		// cadence
							recordData.setCadenceList(detailListArr);
							break;
						case 4:		// power
							recordData.setPowerList(detailListArr);
							break;
						case 5:		// altitude
							recordData.setAltitudeList(detailListArr);
							break;
						case 6:		// temperature
							recordData.setTemperatureList(detailListArr);
							break;
						case 7:		// location
							recordData.setLocationList(detailListArr);
							break;
						case 8:		// lap
							recordData.setLapDataList(detailListArr);
							break;
							
						default:
							Loog.d("    dataType not defined!");
							break;
						}
	        		} catch (JSONException e) {
	        			e.printStackTrace();
	        		}
	        		
	        	} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		}
		
    }
    
    /**
     * Get the records of the given type, newest first.
     * 
     * @param context
     * @param filterDevice
     * @return
     */
    public static synchronized List<RecordData> queryRecordByType(
    		Context context, int filterDevice) {
    	Loog.d(TAG, "queryRecordByType");
    	
    	// Unlike queryLastRecord, every record of the type is returned, newest first, with the
    	// type number bound as its decimal text.
    	List<RecordData> dataList = new ArrayList<RecordData>();
    	
        String selection = "_type=?";
        String[] selectionArgs = new String[] {
                String.valueOf(filterDevice)
        };
        
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {

			String orderBy = "_timestamp desc";
	        Cursor cursor = db.queryDB(
	        		"Table_Record", null, selection, selectionArgs,orderBy);
	        
	        if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {
	        	
	    		do {
	    			RecordData recordData = readRecordWithCursor(cursor);
					dataList.add(recordData);
					
				} while (cursor.moveToNext());
	        }
		}

		return dataList;
    }
    
    /**
     * Read the RecordData data for dataPath.
     * 
     * @param context
     * @param dataPath
     * @return
     */
    public static synchronized RecordData queryRecordByDataPath(
    		Context context, String dataPath) {
    	Loog.d(TAG, "queryRecordByDataPath");

        // Returns only the first row whose _dataPath equals dataPath, or null when none matches or
        // no handle exists; with no ORDER BY, which of several matching rows comes first is left
        // to SQLite. Series data is not loaded here.
        String selection = "_dataPath=?";
        String[] selectionArgs = new String[] {
                dataPath
        };

        RecordData returnData = null;
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
	        Cursor cursor = db.queryDB(
	        		"Table_Record", null, selection, selectionArgs, null);
	        
	        if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {
	        	
	        	RecordData recordData = readRecordWithCursor(cursor);
	        	
	        	returnData = recordData;
			}
		}
		
		return returnData;
	}
    
    /**
     * Delete the record from Table_Record & Table_Mapping_Record_Detail.
     * 
     * @param context
     * @param recordData
     * @return
     */
    public static synchronized int deleteRecord(
    		Context context, RecordData recordData) {
    	Loog.d(TAG, "deleteRecord");
    	
    	if (recordData == null)
    		return -1;
    	
        // Both tables are matched by the same millisecond start time. Detail rows are deleted
        // whenever the Table_Record delete did not return -1, including when it removed 0 rows,
        // and only the Table_Record count is returned.
        String selection = "_timestamp=?";
        String[] selectionArgs = new String[] {
                String.valueOf(recordData.startTime.getTime())
        };

    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {

			int rows = db.deleteDB("Table_Record", selection, selectionArgs);
			Loog.d(TAG, "   rows=" + rows);

			if (rows != -1)
				db.deleteDB("Table_Mapping_Record_Detail",
						"_timestamp=?", selectionArgs);

			return rows;
		}
		
		return -1;

    }
    
    // ------------------------------------ Table_Record End ------------------------------------
    
    
    // ------------------------------------ Table_Upload_status Start ----------------------------------------

	/**
	 * Insert data into Table_Upload_status.
	 * 
	 * @param context
	 * @param status
	 * @return
	 */
	public static synchronized Long insertFileUploadStatus(Context context, MyUploadStatus status) {
		Loog.d(TAG, "insertFileUploadStatus");
		// status must be non-null because its getters are called without a check; the boxed
		// insertDB row id is returned, or -1 when no handle exists.
		long rowID = -1;
		
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();
			values.put("_fileName", status.getFileName());
			values.put("_filePath", status.getFilePath());
			values.put("_stravaUpload", status.getStravaUploadTime());
			
			rowID = db.insertDB("Table_Upload_status", values);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}
	
	/**
     * Get all upload statuses in Table_Upload_status.
     * 
     * @param context
     * @return
     */
    public static synchronized List<MyUploadStatus> queryAllUploadStatus(Context context) {
    	Loog.d(TAG, "UploadStatus");
    	
    	List<MyUploadStatus> myStatusList = new ArrayList<MyUploadStatus>();
    	
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			
			// Sorted by the upload time column descending, so the most recently uploaded file
			// comes first; an empty table gives an empty list.
			String orderBy = "_stravaUpload desc";
	        Cursor cursor = db.queryDB("Table_Upload_status", null, null, null, orderBy);
	        
	        if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {
	        	
	    		do {
	    			MyUploadStatus uploadStatus =readUploadStatusWithCursor(cursor);
	    			myStatusList.add(uploadStatus);
					
				} while (cursor.moveToNext());
	        }
		}

		return myStatusList;
    }
    
    private static synchronized MyUploadStatus readUploadStatusWithCursor(Cursor cursor) {
    	
    	// Maps the row the cursor is on without moving it; the upload time is read with getLong.
    	MyUploadStatus myUploadStatus = new MyUploadStatus();

    	myUploadStatus.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("_fileName")));
    	myUploadStatus.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("_filePath")));
    	myUploadStatus.setStravaUploadTime(cursor.getLong(cursor.getColumnIndexOrThrow("_stravaUpload")));

    	return myUploadStatus;
    }
    
    // ----------------------------------------- Table_Upload_status End -----------------------------------------
    
    // ------------------------------------ Table_Data Start ----------------------------------------

	/**
     * Get all plans in Table_Data.
     * 
     * @param context
     * @return List<Plan>
     */
    public static synchronized List<Plan> queryAllData(Context context) {
    	Loog.d(TAG, "queryData");
    	
    	List<Plan> dataList = new ArrayList<Plan>();
    	
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {

			// Rows arrive newest _startTime first, but each Plan is inserted at index 0, which
			// reverses them: rows with start times T3 > T2 > T1 come back as [T1, T2, T3]. SQLite
			// puts NULLs last in a descending sort, so after the reversal plans with no start time
			// come first.
			String orderBy = "_startTime desc";
	        Cursor cursor = db.queryDB("Table_Data", null, null, null, orderBy);
	        
	        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
	        	
	    		do {
	    			Plan plan =readDataWithCursor(cursor);
	    			dataList.add(0,plan);
					
					
				} while (cursor.moveToNext());
	        }
	        if (cursor != null)
	        	cursor.close();
		}

		return dataList;
    }

    private static synchronized Plan readDataWithCursor(Cursor cursor) {
		
		// Reads every Table_Data column, including _startTime and _jsonFilePath, which insertData
		// does not write and which are set separately by updateDataStartTime and
		// updateDatajsonFilePath.
		Plan Plan = new Plan();
		
		Plan.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		Plan.setType(cursor.getString(cursor.getColumnIndexOrThrow("_type")));
		Plan.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
		Plan.setWeek(cursor.getInt(cursor.getColumnIndexOrThrow("_week")));
		Plan.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("_level")));
		Plan.setSport(cursor.getString(cursor.getColumnIndexOrThrow("_sport")));
		Plan.setAccessories(cursor.getString(cursor.getColumnIndexOrThrow("_accessories")));
		Plan.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("_duration")));
		Plan.setDistance(cursor.getInt(cursor.getColumnIndexOrThrow("_distance")));
		Plan.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("_description")));
		Plan.setImage(cursor.getString(cursor.getColumnIndexOrThrow("_image")));
		Plan.setCoach(cursor.getString(cursor.getColumnIndexOrThrow("_coach")));
		Plan.setUpdateDatetime(cursor.getString(cursor.getColumnIndexOrThrow("_updateDatetime")));
		Plan.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("_startTime")));
		Plan.setJsonVersion(cursor.getInt(cursor.getColumnIndexOrThrow("_version")));
		Plan.setJsonFilePath(cursor.getString(cursor.getColumnIndexOrThrow("_jsonFilePath")));

		return Plan;
	}

	/**
     * Get the plans with the given ID from Table_Data.
     *
     * @param context
     * @param dataid
     * @return List<Plan>
     */
    public static synchronized List<Plan> queryDataFromId(Context context, long dataid) {
    	Loog.d(TAG, "queryData");

    	List<Plan> dataList = new ArrayList<Plan>();

    	// Returns a list even though the lookup is by _id, so the caller gets an empty list for an
    	// unknown id and more than one element only if the table holds duplicate ids; the id is
    	// bound as its decimal text.
    	String selection = "_id=?";
		String[] selectionArgs = new String[] {
                String.valueOf(dataid)
        };

    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			String orderBy = "_id desc";
	        Cursor cursor = db.queryDB("Table_Data", null, selection, selectionArgs, orderBy);


			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

	    		do {
	    			Plan Plan =readDataWithCursor(cursor);
					dataList.add(Plan);
				} while (cursor.moveToNext());
	        }
		}

		return dataList;
    }

    /**
     * Get the topics of the given plan from Table_Topics.
     * 
     * @param context
     * @param dataId
     * @return List<Topics>
     */
    public static synchronized List<Topics> queryAllTopics(Context context,String dataId) {
    	Loog.d(TAG, "queryTopics");
    	
    	List<Topics> topicsList = new ArrayList<Topics>();
    	
    	// dataId is the plan id as text, matched against the _dataId that insertTopics writes;
    	// String.valueOf on a null String yields the four-letter text "null". Topics come back
    	// highest _id first.
    	String selection = "_dataId=?";
        String[] selectionArgs = new String[] {
                String.valueOf(dataId)
        };
    	
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			String orderBy = "_id desc";
	        Cursor cursor = db.queryDB("Table_Topics", null, selection, selectionArgs, orderBy);

	        
	        if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {
	        	
	    		do {
	    			Topics topics =readTopicsWithCursor(cursor);
	    			topicsList.add(topics);
					
				} while (cursor.moveToNext());
	        }
		}

		return topicsList;
    }
    
    private static synchronized Topics readTopicsWithCursor(Cursor cursor) {
    	
    	// Maps the current Table_Topics row, keeping _dataId as text so it can later be combined
    	// into the item key "<dataId>_<topic id>".
    	Topics myTopics = new Topics();

		myTopics.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		myTopics.setWorkoutDatetime(cursor.getString(cursor.getColumnIndexOrThrow("_workoutDatetime")));
		myTopics.setWeek(cursor.getInt(cursor.getColumnIndexOrThrow("_week")));
		myTopics.setDay(cursor.getInt(cursor.getColumnIndexOrThrow("_day")));
		myTopics.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
		myTopics.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("_level")));
		myTopics.setDataId(cursor.getString(cursor.getColumnIndexOrThrow("_dataId")));
		
    	return myTopics;
    }
	
	/**
     * Get the items of the given topic from Table_Items.
     * 
     * @param context
     * @param itemsId
     * @return List<TopicItems>
     */
    public static synchronized List<TopicItems> queryAllItems(Context context,String itemsId) {
    	Loog.d(TAG, "queryItems");
    	
    	List<TopicItems> myItemsList = new ArrayList<TopicItems>();
    	
    	// itemsId is matched against _topicsId, the composite key made of the topic's dataId, an
    	// underscore and the topic id: for a topic with dataId "5" and id 3 the caller passes
    	// "5_3", the same key deletePlan and deleteTopics build.
    	String selection = "_topicsId=?";
        String[] selectionArgs = new String[] {
                String.valueOf(itemsId)
        };
    	
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			String orderBy = "_id desc";
	        Cursor cursor = db.queryDB("Table_Items", null, selection, selectionArgs, orderBy);

			if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {
	        	
	    		do {
	    			TopicItems items =readTopicItemsWithCursor(cursor);
	    			myItemsList.add(items);
					
				} while (cursor.moveToNext());
	        }
		}

		return myItemsList;
    }
    
    private static synchronized TopicItems readTopicItemsWithCursor(Cursor cursor) {
    	
    	TopicItems myItems = new TopicItems();

		myItems.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		myItems.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
		myItems.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("_description")));
		myItems.setGoal(cursor.getString(cursor.getColumnIndexOrThrow("_goal")));
		myItems.setTopicsId(cursor.getString(cursor.getColumnIndexOrThrow("_topicsId")));
		
    	return myItems;
    }
    
    /**
     * Get the steps of the given item from Table_Steps.
     * 
     * @param context
     * @param stepsId
     * @return List<TopicSteps>
     */
    public static synchronized List<TopicSteps> queryAllSteps(Context context,String stepsId) {
    	Loog.d(TAG, "querySteps");
    	
    	List<TopicSteps> myStepsList = new ArrayList<TopicSteps>();
    	
    	// stepsId is matched against _itemId, the item's topic key extended with the item id, e.g.
    	// item 7 under "5_3" gives "5_3_7".
    	String selection = "_itemId=?";
        String[] selectionArgs = new String[] {
                String.valueOf(stepsId)
        };
    	
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			String orderBy = "_id desc";
	        Cursor cursor = db.queryDB("Table_Steps", null, selection, selectionArgs, orderBy);
			if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {

	    		do {
	    			TopicSteps steps =readTopicStepsWithCursor(cursor);
	    			myStepsList.add(steps);

				} while (cursor.moveToNext());
	        }
		}
		return myStepsList;
    }

    private static synchronized TopicSteps readTopicStepsWithCursor(Cursor cursor) {

    	TopicSteps mySteps = new TopicSteps();

    	mySteps.setLoop(cursor.getInt(cursor.getColumnIndexOrThrow("_loop")));
    	mySteps.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
    	mySteps.setStepsBreak(cursor.getString(cursor.getColumnIndexOrThrow("_break")));
    	mySteps.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    	mySteps.setTopicItemId(cursor.getString(cursor.getColumnIndexOrThrow("_itemId")));

    	return mySteps;
    }
    
    /**
     * Get the single steps of the given steps group from Table_Step.
     * 
     * @param context
     * @param stepId
     * @return List<Step>
     */
    public static synchronized List<Step> queryAllStep(Context context,String stepId) {
    	Loog.d(TAG, "queryStep");
    	
    	List<Step> myStepList = new ArrayList<Step>();
    	
    	// Matched on _stepsId, the steps-group key, e.g. "5_3_7_2" for steps group 2 under item
    	// "5_3_7". Unlike the other plan queries this one sorts by _id ascending, so single steps
    	// come back in the order of their ids.
    	String selection = "_stepsId=?";
        String[] selectionArgs = new String[] {
                String.valueOf(stepId)
        };
    	
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			String orderBy = "_id";
	        Cursor cursor = db.queryDB("Table_Step", null, selection, selectionArgs, orderBy);
			if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {

	    		do {
	    			Step step =readTopicWithCursor(cursor);
	    			myStepList.add(step);

				} while (cursor.moveToNext());
	        }
		}
		return myStepList;
    }
    
    private static synchronized Step readTopicWithCursor(Cursor cursor) {
    	
    	// Builds a Step from the current Table_Step row; each target range is a pair of int
    	// columns (_ftpMin/_ftpMax, _hrmMin/_hrmMax and so on) whose names must match those
    	// written by insertStep and updateStep.
    	Step myStep = new Step();

    	myStep.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
    	myStep.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("_duration")));
    	myStep.setDistance(cursor.getInt(cursor.getColumnIndexOrThrow("_distance")));
    	myStep.setFtpMin(cursor.getInt(cursor.getColumnIndexOrThrow("_ftpMin")));
    	myStep.setFtpMax(cursor.getInt(cursor.getColumnIndexOrThrow("_ftpMax")));
    	myStep.setHrmMin(cursor.getInt(cursor.getColumnIndexOrThrow("_hrmMin")));
    	myStep.setHrmMax(cursor.getInt(cursor.getColumnIndexOrThrow("_hrmMax")));
    	myStep.setSpdMin(cursor.getInt(cursor.getColumnIndexOrThrow("_spdMin")));
    	myStep.setSpdMax(cursor.getInt(cursor.getColumnIndexOrThrow("_spdMax")));
    	myStep.setRpmMin(cursor.getInt(cursor.getColumnIndexOrThrow("_rpmMin")));
    	myStep.setRpmMax(cursor.getInt(cursor.getColumnIndexOrThrow("_rpmMax")));
    	myStep.setGearRatioMin(cursor.getInt(cursor.getColumnIndexOrThrow("_gearRatioMin")));
    	myStep.setGearRatioMax(cursor.getInt(cursor.getColumnIndexOrThrow("_gearRatioMax")));
    	myStep.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    	myStep.setStepsId(cursor.getString(cursor.getColumnIndexOrThrow("_stepsId")));
		
    	return myStep;
    }
    
    /**
     * Check whether a plan with the given ID exists in Table_Data.
     * 
     * @param context
     * @param dataid
     * @return
     */
    public static synchronized boolean cheakDataidExist(Context context,long dataid) {
    	Loog.d(TAG, "queryData");
    	
    	// Answers true when at least one Table_Data row has this _id; the loop only logs each
    	// matching id before the cursor is closed and true returned, and a cursor with no rows is
    	// closed on the way to false.
    	List<Plan> dataList = new ArrayList<Plan>();
    	String selection = "_id=?";
        String[] selectionArgs = new String[] {
                String.valueOf(dataid)
        };
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			String orderBy = "_id desc";
	        Cursor cursor = db.queryDB("Table_Data", null, selection, selectionArgs, orderBy);

	        
	        if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {
	        	
	    		do {
	    			
	    			Log.d("TAG_DataidExist", "" + cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					
				} while (cursor.moveToNext());
	    		cursor.close();
	    		return true;
	        }
			if (cursor != null)
				cursor.close();
		}

		return false;
    }
    
    /**
	 * Insert data into Table_Data.
	 * 
	 * @param context
	 * @param plan
	 * @return
	 */
	public static synchronized Long insertData(Context context, Plan plan) {
		Loog.d(TAG, "insertData");
		// Writes the caller's plan id as _id instead of letting SQLite assign one, plus every
		// descriptive field and the JSON version; _startTime and _jsonFilePath are left out for
		// the separate update methods. plan must be non-null, and the result is insertDB's row id
		// or -1 without a handle.
		long rowID = -1;
		
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();
			values.put("_id", plan.getId());
			values.put("_type", plan.getType());
			values.put("_title", plan.getTitle());
			values.put("_week", plan.getWeek());
			values.put("_level", plan.getLevel());
			values.put("_sport", plan.getSport());
			values.put("_accessories", plan.getAccessories());
			values.put("_duration", plan.getDuration());
			values.put("_distance", plan.getDistance());
			values.put("_description", plan.getDescription());
			values.put("_image", plan.getImage());
			values.put("_coach", plan.getCoach());
			values.put("_updateDatetime", plan.getUpdateDatetime());
			values.put("_version", plan.getJsonVersion());
			
			
			rowID = db.insertDB("Table_Data", values);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}
	
	/**
	 * Update data in Table_Data.
	 * 
	 * @param context
	 * @param plan
	 * @return
	 */
	public static synchronized Long updateData(Context context, Plan plan) {
		Loog.d(TAG, "updateData");
		long rowID = -1;

		// Rewrites the same columns as insertData except _id, which selects the row, so _startTime
		// and _jsonFilePath keep their stored values; the number returned is updateDB's result
		// held in a variable called rowID, or -1 without a handle.
		String selection = "_id=?";
		String[] selectionArgs = new String[] {
				String.valueOf(plan.getId())
		};

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();

			values.put("_type", plan.getType());
			values.put("_title", plan.getTitle());
			values.put("_week", plan.getWeek());
			values.put("_level", plan.getLevel());
			values.put("_sport", plan.getSport());
			values.put("_accessories", plan.getAccessories());
			values.put("_duration", plan.getDuration());
			values.put("_distance", plan.getDistance());
			values.put("_description", plan.getDescription());
			values.put("_image", plan.getImage());
			values.put("_coach", plan.getCoach());
			values.put("_updateDatetime", plan.getUpdateDatetime());
			values.put("_version", plan.getJsonVersion());

			rowID = db.updateDB("Table_Data", values, selection,selectionArgs);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}
	
	
	/**
	 * Insert data into Table_Topics.
	 * 
	 * @param context
	 * @param myTopics
	 * @return
	 */
	public static synchronized Long insertTopics(Context context, Topics myTopics) {
		Loog.d(TAG, "insertTopics");
		long rowID = -1;
		
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();
			// _dataId links the topic to its plan and must equal the plan id as text, because
			// queryAllTopics and the plan deletes match on String.valueOf of that id.
			values.put("_id", myTopics.getId());
			values.put("_workoutDatetime", myTopics.getWorkoutDatetime());
			values.put("_week", myTopics.getWeek());
			values.put("_day", myTopics.getDay());
			values.put("_title", myTopics.getTitle());
			values.put("_level", myTopics.getLevel());
			values.put("_dataId", myTopics.getDataId());
			
			rowID = db.insertDB("Table_Topics", values);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}
	
	/**
	 * Update data in Table_Topics.
	 * 
	 * @param context
	 * @param myTopics
	 * @return
	 */
	public static synchronized Long updateTopics(Context context, Topics myTopics) {
		Loog.d(TAG, "updateTopics");
		long rowID = -1;

		// Selects by _id alone and rewrites week, day, title, level and plan link;
		// _workoutDatetime is not part of these values, so it keeps what insertTopics stored.
		String selection = "_id=?";
		String[] selectionArgs = new String[] {
				String.valueOf(myTopics.getId())
		};

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();

			values.put("_week", myTopics.getWeek());
			values.put("_day", myTopics.getDay());
			values.put("_title", myTopics.getTitle());
					values.put("_level", myTopics.getLevel());
			values.put("_dataId", myTopics.getDataId());

			rowID = db.updateDB("Table_Topics", values, selection,selectionArgs);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}
	
	
	/**
	 * Insert data into Table_Items.
	 * 
	 * @param context
	 * @param myTopicItems
	 * @return
	 */
	public static synchronized Long insertItems(Context context, TopicItems myTopicItems) {
		Loog.d(TAG, "insertTopicItems");
		long rowID = -1;
		
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();
			// _topicsId must be the composite topic key (dataId, underscore, topic id, e.g.
			// "5_3"), since queryAllItems and the cascading plan deletes look items up by exactly
			// that text.
			values.put("_id", myTopicItems.getId());
			values.put("_title", myTopicItems.getTitle());
			values.put("_description", myTopicItems.getDescription());
			values.put("_goal", myTopicItems.getGoal());
			values.put("_topicsId", myTopicItems.getTopicsId());
			
			rowID = db.insertDB("Table_Items", values);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}
	
	/**
	 * Update data in Table_Items.
	 * 
	 * @param context
	 * @param myItems
	 * @return
	 */
	public static synchronized Long updateItems(Context context, TopicItems myItems) {
		Loog.d(TAG, "updateTopicItems");
		long rowID = -1;

		// Matches on _id alone, not on _topicsId, so every row carrying that id is rewritten
		// whichever topic it belongs to.
		String selection = "_id=?";
		String[] selectionArgs = new String[] {
				String.valueOf(myItems.getId())
		};

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();
			values.put("_title", myItems.getTitle());
			values.put("_description", myItems.getDescription());
			values.put("_goal", myItems.getGoal());
			values.put("_topicsId", myItems.getTopicsId());

			rowID = db.updateDB("Table_Items", values, selection,selectionArgs);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}

	/**
	 * Insert data into Table_Steps.
	 * 
	 * @param context
	 * @param myTopicSteps
	 * @return
	 */
	public static synchronized Long insertSteps(Context context, TopicSteps myTopicSteps) {
		Loog.d(TAG, "insertTopicSteps");
		long rowID = -1;
		
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();
			// _itemId must be the item key the group belongs to (topic key, underscore, item id,
			// e.g. "5_3_7"), because queryAllSteps and the plan deletes match on it.
			values.put("_loop", myTopicSteps.getLoop());
			values.put("_title", myTopicSteps.getTitle());
			values.put("_break", myTopicSteps.getStepsBreak());
			values.put("_id", myTopicSteps.getId());
			values.put("_itemId", myTopicSteps.getTopicItemId());
			
			rowID = db.insertDB("Table_Steps", values);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}
	
	/**
	 * Update data in Table_Steps.
	 * 
	 * @param context
	 * @param myTopicSteps
	 * @return
	 */
	public static synchronized Long updateSteps(Context context, TopicSteps myTopicSteps) {
		Loog.d(TAG, "updateTopicItems");
		long rowID = -1;

		// Selects by _id only; the values also write _id back with that same id, so the row keeps
		// it, and _itemId is replaced with the group's current item key.
		String selection = "_id=?";
		String[] selectionArgs = new String[] {
				String.valueOf(myTopicSteps.getId())
		};

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();

			values.put("_loop", myTopicSteps.getLoop());
			values.put("_title", myTopicSteps.getTitle());
			values.put("_break", myTopicSteps.getStepsBreak());
			values.put("_id", myTopicSteps.getId());
			values.put("_itemId", myTopicSteps.getTopicItemId());

			rowID = db.updateDB("Table_Steps", values, selection,selectionArgs);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}
	
	/**
	 * Insert data into Table_Step.
	 * 
	 * @param context
	 * @param myStep
	 * @return
	 */
	public static synchronized Long insertStep(Context context, Step myStep) {
		Loog.d(TAG, "insertTopic");
		long rowID = -1;

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();

			// _stepsId must be the steps-group key extended with the group id (e.g. "5_3_7_2"),
			// which queryAllStep and the plan deletes match on; each target bound is a separate
			// plain column.
			values.put("_title", myStep.getTitle());
			values.put("_duration", myStep.getDuration());
			values.put("_distance", myStep.getDistance());
			values.put("_ftpMin", myStep.getFtpMin());
			values.put("_ftpMax", myStep.getFtpMax());
			values.put("_hrmMin", myStep.getHrmMin());
			values.put("_hrmMax", myStep.getHrmMax());
			values.put("_spdMin", myStep.getSpdMin());
			values.put("_spdMax", myStep.getSpdMax());
			values.put("_rpmMin", myStep.getRpmMin());
			values.put("_rpmMax", myStep.getRpmMax());
			values.put("_gearRatioMin", myStep.getGearRatioMin());
			values.put("_gearRatioMax", myStep.getGearRatioMax());
			values.put("_id", myStep.getId());
			values.put("_stepsId", myStep.getStepsId());

			rowID = db.insertDB("Table_Step", values);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}

	/**
	 * Update data in Table_Step.
	 *
	 * @param context
	 * @param myStep
	 * @return
	 */
	public static synchronized Long updateStep(Context context, Step myStep) {
		Loog.d(TAG, "updateTopicItems");
		long rowID = -1;

		// Matches on _id alone and rewrites every target pair and the steps key; _id is not among
		// the values, so it never changes here.
		String selection = "_id=?";
		String[] selectionArgs = new String[] {
				String.valueOf(myStep.getId())
		};

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();

			values.put("_title", myStep.getTitle());
			values.put("_duration", myStep.getDuration());
			values.put("_distance", myStep.getDistance());
			values.put("_ftpMin", myStep.getFtpMin());
			values.put("_ftpMax", myStep.getFtpMax());
			values.put("_hrmMin", myStep.getHrmMin());
			values.put("_hrmMax", myStep.getHrmMax());
			values.put("_spdMin", myStep.getSpdMin());
			values.put("_spdMax", myStep.getSpdMax());
			values.put("_rpmMin", myStep.getRpmMin());
			values.put("_rpmMax", myStep.getRpmMax());
			values.put("_gearRatioMin", myStep.getGearRatioMin());
			values.put("_gearRatioMax", myStep.getGearRatioMax());
			values.put("_stepsId", myStep.getStepsId());

			rowID = db.updateDB("Table_Step", values, selection,selectionArgs);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}

    
    /**
     * Update the plan's start time in Table_Data by ID.
     * 
     * @param context
     * @param id      _id
     * @param startTime
     * @return
     */
    public static synchronized int updateDataStartTime(Context context, long id, String startTime) {
		Loog.d(TAG, "updateDataStartTime - " + startTime);

        String selection = "_id=?";
        String[] selectionArgs = new String[] {
                String.valueOf(id)
        };
        
        // Starting rows at 0 means 0 is returned both when no plan has this _id and when no handle
        // was available; only _startTime is written.
        int rows = 0;
        
        DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			
			ContentValues values = new ContentValues();
			values.put("_startTime", startTime);
			
			rows = db.updateDB("Table_Data", values, selection, selectionArgs);
			Loog.d(TAG, "   rows=" + rows);
			
		}
		return rows;
    }
    
    /**
     * Update the json FilePath from Table_Data by ID.
     * 
     * @param context
     * @param id      _id
     * @param filePath
     * @return
     */
    public static synchronized int updateDatajsonFilePath(Context context, long id, String filePath) {
		Loog.d(TAG, "updateDatajsonFilePath - " + filePath);

        String selection = "_id=?";
        String[] selectionArgs = new String[] {
                String.valueOf(id)
        };
        
        // Same pattern as updateDataStartTime but for _jsonFilePath; the stored path is read back
        // by readDatajsonFilePath and also loaded into each Plan by readDataWithCursor.
        int rows = 0;
        
        DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			
			ContentValues values = new ContentValues();
			values.put("_jsonFilePath", filePath);
			
			rows = db.updateDB("Table_Data", values, selection, selectionArgs);
			Loog.d(TAG, "   rows=" + rows);
			
		}
		return rows;
    }
    
    /**
     * Get the plan's start time from Table_Data by ID.
     * 
     * @param context
     * @param id      _id
     * @return
     */
    public static synchronized String readDataStartTime(Context context, int id) {
		Loog.d(TAG, "readDataStartTime");
		
    	// The empty string stands for no handle or no plan with this id; otherwise getString's
    	// value is returned, which is null when the column holds NULL. The id is an int here while
    	// other Table_Data methods take a long, so ids beyond Integer.MAX_VALUE cannot be looked
    	// up this way.
    	String startTime = "";
        
        String selection = "_id=?";
        String[] selectionArgs = new String[] {
                String.valueOf(id)
        };
        
        DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			
			Cursor cursor = db.queryDB("Table_Data", null, selection, selectionArgs, null);
			
            if (cursor != null && cursor.moveToFirst()) {
            	startTime = cursor.getString(cursor.getColumnIndexOrThrow("_startTime"));
            }
		}
		Loog.d(TAG, "   startTime=" + startTime);
		return startTime;
    }
    
    /**
     * Get the plan's json file path from Table_Data by ID.
     * 
     * @param context
     * @param id      _id
     * @return
     */
    public static synchronized String readDatajsonFilePath(Context context, long id) {
		Loog.d(TAG, "readDatajsonFilePath");
		
		// Same lookup as readDataStartTime but with a long id and the _jsonFilePath column; ""
		// means not found or no handle.
		String filePath = "";
        
        String selection = "_id=?";
        String[] selectionArgs = new String[] {
                String.valueOf(id)
        };
        
        DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			
			Cursor cursor = db.queryDB("Table_Data", null, selection, selectionArgs, null);
			
            if (cursor != null && cursor.moveToFirst()) {
            	filePath = cursor.getString(cursor.getColumnIndexOrThrow("_jsonFilePath"));
            	
            }
		}
		Loog.d(TAG, "   jsonFilePath=" + filePath);
		return filePath;
    }
    
    
    /**
     * Delete the plan from Table_Data and its rows in Table_Topics, Table_Items, Table_Steps and Table_Step.
     * 
     * @param context
     * @param plan
     * @return
     */
    public static synchronized int deletePlan(
    		Context context, Plan plan) {
    	Loog.d(TAG, "deletePlan");
    	
    	if (plan == null)
    		return -1;
    	
        // Deletes the plan row, then the topics whose _dataId is the plan id, then walks the
        // plan's in-memory topic, item and steps lists to rebuild each child's key and delete the
        // matching rows; children missing from those lists are left in the tables. Only the
        // Table_Data count is returned.
        String selection = "_id=?";
        String[] selectionArgs = new String[] {
                String.valueOf(plan.getId())
        };

    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {

			int rows = db.deleteDB("Table_Data", selection, selectionArgs);
			Loog.d(TAG, "   rows=" + rows);
			
			// Child rows are removed whenever the plan delete did not return -1, even when it
			// removed 0 rows, and their counts are only logged.
			if (rows != -1) {
				
				int rows_deletTopics = 
						db.deleteDB(
								"Table_Topics",
								"_dataId=?",
								new String[] { String.valueOf(plan.getId()) } );
				Loog.d(TAG, "   rows_deletTopics=" + rows_deletTopics);
				
				// Each key is the child's stored link plus its own id: a topic with dataId "5" and
				// id 3 gives "5_3" for Table_Items, an item with topicsId "5_3" and id 7 gives
				// "5_3_7" for Table_Steps, and a steps group with itemId "5_3_7" and id 2 gives
				// "5_3_7_2" for Table_Step.
				for (Topics topics : plan.getTopicsList()) {
					
					int rows_deletItems = 
							db.deleteDB(
									"Table_Items",
									"_topicsId=?",
									new String[] { String.valueOf(topics.getDataId() + "_" + topics.getId()) } );
					Loog.d(TAG, "   rows_deletItems=" + rows_deletItems);
					
					for (TopicItems items : topics.getTopicItemsList()) {
						
						int rows_deletSteps = 
								db.deleteDB(
										"Table_Steps",
										"_itemId=?",
										new String[] { String.valueOf(items.getTopicsId() + "_" + items.getId()) } );
						Loog.d(TAG, "   rows_deletSteps=" + rows_deletSteps);
						
						for (TopicSteps steps : items.getTopicStepsList()) {
							
							int rows_deletStep = 
									db.deleteDB(
											"Table_Step",
											"_stepsId=?",
											new String[] { String.valueOf(steps.getTopicItemId() + "_" + steps.getId()) } );
							Loog.d(TAG, "   rows_deletStep=" + rows_deletStep);
						}
					}
				}
			}
			return rows;
		}
		return -1;
    }
    
    /**
     * Delete the plan's rows from Table_Topics, Table_Items, Table_Steps and Table_Step.
     * 
     * @param context
     * @param plan
     * @return
     */
    public static synchronized int deleteTopics(
    		Context context, Plan plan) {
    	Loog.d(TAG, "deletePlan");
    	
    	if (plan == null)
    		return -1;

    	// Same cascade as deletePlan while keeping the Table_Data row; returns the Table_Topics
    	// delete count, or -1 for a null plan or a missing handle.
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			
			int rows_deletTopics = 
					db.deleteDB(
							"Table_Topics",
							"_dataId=?",
							new String[] { String.valueOf(plan.getId()) } );
			Loog.d(TAG, "   rows_deletTopics=" + rows_deletTopics);
			
			for (Topics topics : plan.getTopicsList()) {
				
				int rows_deletItems = 
						db.deleteDB(
								"Table_Items",
								"_topicsId=?",
								new String[] { String.valueOf(topics.getDataId() + "_" + topics.getId()) } );
				Loog.d(TAG, "   rows_deletItems=" + rows_deletItems);
				
				for (TopicItems items : topics.getTopicItemsList()) {
					
					int rows_deletSteps = 
							db.deleteDB(
									"Table_Steps",
									"_itemId=?",
									new String[] { String.valueOf(items.getTopicsId() + "_" + items.getId()) } );
					Loog.d(TAG, "   rows_deletSteps=" + rows_deletSteps);
					
					for (TopicSteps steps : items.getTopicStepsList()) {
						
						int rows_deletStep = 
								db.deleteDB(
										"Table_Step",
										"_stepsId=?",
										new String[] { String.valueOf(steps.getTopicItemId() + "_" + steps.getId()) } );
						Loog.d(TAG, "   rows_deletStep=" + rows_deletStep);
					}
				}
			}
			return rows_deletTopics;
		}
		return -1;
    }
    
    /**
	 * Insert a new file to the cache, which will be sent to the destination device.
	 * @param type
	 * @param id
	 * @param fileName
	 * @param toDeviceName
	 * @param toDeviceID
	 * @return
	 */
	public static synchronized long insertCacheFile(Context context, String type, String id, String fileName, String toDeviceName, String toDeviceID) {
    	Loog.d(TAG, "insertCacheFile");
		long rowID = -1;

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			// One timestamp fills both _createTime and _statusTime, so a fresh row has equal
			// values and later status changes move only _statusTime; nothing checks for an
			// existing (type, id) row, so repeated sends add rows and queryHasInCacheFile judges
			// by the newest.
			long currentTime = Calendar.getInstance().getTimeInMillis();

			ContentValues values = new ContentValues();
			values.put("_type", type);
			values.put("_id", id);
			values.put("_fileName", fileName);
			values.put("_toDeviceName", toDeviceName);
			values.put("_toDeviceID", toDeviceID);
			values.put("_createTime", currentTime);
			values.put("_status", 0);			// transferring
			values.put("_statusTime", currentTime);
			
			rowID = db.insertDB("Table_CacheFile", values);
			Loog.d(TAG, "   rowID=" + rowID);
		}
		return rowID;
	}
	
	/**
	 * Check if a cached file is inserted.
	 * @param type
	 * @param id
	 * @return
	 */
	public static synchronized boolean queryHasInCacheFile(Context context, String type, String id) {
    	Loog.d(TAG, "queryHasInCacheFile");
		boolean inCache = false;
		// Only the row with the latest _statusTime for this (type, id) decides: an older SUCCESS
		// row plus a newer FAIL row gives true, while the reverse order gives false; no row, a
		// null cursor or a missing handle all give false.
		String selection = "_type=? AND _id=?";
		String[] selectionArgs = new String[] {
				type, id, 
		};

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			String orderBy = "_statusTime desc";
			Cursor cursor = db.queryDB("Table_CacheFile", null, selection, selectionArgs, orderBy);

			if (cursor == null)
				return inCache;
			if (!cursor.moveToFirst()) {
				cursor.close();
				return inCache;
			}

			int status = cursor.getInt(cursor.getColumnIndex("_status"));
			cursor.close();

			// Transferred successfully (17072601): not waiting in the cache any more.
			if (status == MyDevice.FileUploadStatus.SUCCESS)
				return inCache;
			return true;
		}
		return inCache;
	}

	/**
	 * Query for cached records.
	 * @return
	 */
	public static synchronized List<HashMap> queryCacheFile(Context context) {
    	Loog.d(TAG, "queryCacheFile");
    	List<HashMap> resultList = new ArrayList<HashMap>();
    	
    	DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			// Each row becomes a map keyed by column name with every value read through getString,
			// so numeric fields such as _status and the times arrive as decimal text, e.g. status
			// 0 as "0", and callers must parse them; newest _createTime first.
			String orderBy = "_createTime desc";
			Cursor cursor = db.queryDB("Table_CacheFile", null, null, null, orderBy);
			
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					HashMap<String, String> hMap = new HashMap<String, String>();
					hMap.put("_type", cursor.getString(cursor.getColumnIndexOrThrow("_type")));
					hMap.put("_id", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
					hMap.put("_fileName", cursor.getString(cursor.getColumnIndexOrThrow("_fileName")));
					hMap.put("_toDeviceName", cursor.getString(cursor.getColumnIndexOrThrow("_toDeviceName")));
					hMap.put("_toDeviceID", cursor.getString(cursor.getColumnIndexOrThrow("_toDeviceID")));
					hMap.put("_createTime", cursor.getString(cursor.getColumnIndexOrThrow("_createTime")));
					hMap.put("_status", cursor.getString(cursor.getColumnIndexOrThrow("_status")));
					hMap.put("_statusTime", cursor.getString(cursor.getColumnIndexOrThrow("_statusTime")));
					
					resultList.add(hMap);
					
				} while (cursor.moveToNext());
			}
		}
		
    	return resultList;
	}
    
	/**
	 * Update transfer status of cached records.
	 * All files with the given name that are being transferred to the specific device will be marked as succeeded.
	 * 
	 * @param fileName   Name of the file which was transferred.
	 * @param toDeviceID ID of the destination device.
	 * @return
	 */
    public static synchronized int updateSucceededCacheFile(Context context, String fileName, String toDeviceID) {
		int rows = 0;		
		
		try {
			DataBase db = new DataBase(context);
			SQLiteDatabase dbHandler = db.getSQLiteDatabase();
			if (dbHandler != null) {
				// Rows already at SUCCESS are excluded, so their _statusTime is not bumped again:
				// with three rows for the same file and device, one SUCCESS and two others, the
				// result is 2. This calls SQLiteDatabase.update directly, and any exception is
				// logged and 0 returned.
				String selection = "_fileName=? AND _toDeviceID=? AND _status!=?";
		        String[] selectionArgs = new String[] {
		                fileName, toDeviceID, String.valueOf(MyDevice.FileUploadStatus.SUCCESS)
		        };
		        
				ContentValues values = new ContentValues();
				values.put("_status", MyDevice.FileUploadStatus.SUCCESS);
				// Refreshing the status time makes this row the newest for its (type, id), which
				// is what queryHasInCacheFile inspects.
				values.put("_statusTime", Calendar.getInstance().getTimeInMillis());

				rows = dbHandler.update("Table_CacheFile", values, selection, selectionArgs);
				Log.d(LOG_TAG, "[updateSucceededCacheFile]" + "Updating " + fileName + " to SUCCESS");
			}
			else {
				Log.e(LOG_TAG, "[updateSucceededCacheFile]Unable to get the SQLiteDatabase.");
			}
		}
		catch(Exception e) {
			Log.e(LOG_TAG, "[updateSucceededCacheFile]Exception: " + e.toString());
		}
		
		Log.d(LOG_TAG, "[updateSucceededCacheFile]Rows updated: " + rows);
		return rows;
	}
	
	/**
	 * Update transfer status of all cached records which are transferred to the specific device.
	 * All files that are being transferred to the specific device will be marked as failed.
	 * 
	 * @param toDeviceID ID of the destination device.
	 * @return
	 */
    public static synchronized int updateFailedCacheFile(Context context, String toDeviceID) {
		int rows = 0;		
		
		try {
			DataBase db = new DataBase(context);
			SQLiteDatabase dbHandler = db.getSQLiteDatabase();
			if (dbHandler != null) {
				// Every non-SUCCESS row for the device becomes FAIL whichever file it holds,
				// including rows still at the initial status 0: two pending rows and one SUCCESS
				// row for the device give 2, and the SUCCESS row keeps its status and time.
				String selection = "_toDeviceID=? AND _status!=?";
		        String[] selectionArgs = new String[] {
		                toDeviceID, String.valueOf(MyDevice.FileUploadStatus.SUCCESS)
		        };
		        
				ContentValues values = new ContentValues();
				values.put("_status", MyDevice.FileUploadStatus.FAIL);
				// The new status time makes each FAIL row the newest for its (type, id), so
				// queryHasInCacheFile reports those files as still cached.
				values.put("_statusTime", Calendar.getInstance().getTimeInMillis());

				rows = dbHandler.update("Table_CacheFile", values, selection, selectionArgs);
			}
			else {
				Log.e(LOG_TAG, "[updateFailedCacheFile]Unable to get the SQLiteDatabase.");
			}
		}
		catch(Exception e) {
			Log.e(LOG_TAG, "[updateFailedCacheFile]Exception: " + e.toString());
		}
		
		Log.d(LOG_TAG, "[updateFailedCacheFile] " + rows + " files updated to FAIL");
		return rows;
	}
    
    /**
     * Get all X5E devices (type 170710) in Table_Device,
     * ordered by last modified time (new -> old).
     *
     * @return Cursor with name, wifi id, status time, created time and last modified time of each X5E device.
     */
    public static synchronized Cursor queryAllX5E(Context context) {
        // Returns the live cursor instead of a list, so the caller owns it and must close it; null
        // comes back when no handle exists or the query throws. Only the five projected columns
        // are readable, newest _last_modified_time first, which updateDevice refreshes on each
        // change.
        Cursor cursor = null;
        try {
            DataBase db = new DataBase(context);
            SQLiteDatabase dbHandler = db.getSQLiteDatabase();
            if (dbHandler != null) {
                String selection = "_type=?";
                String[] selectionArgs = new String[] {
                        String.valueOf(MyDevice.Type.X5E)
                };

                String[] projection = new String[] {
                        "_name", "_wifi_id", "_status_time",
                        "_created_time", "_last_modified_time"
                };

                String sortOrder = "_last_modified_time DESC";

                cursor = dbHandler.query("Table_Device", projection, selection, selectionArgs, null, null, sortOrder);
            }
            else Log.e(LOG_TAG, "[queryAllX5E]Unable to get the SQLiteDatabase.");
        } catch (Exception e) {
            Log.e(LOG_TAG, "[queryAllX5E]Exception: " + e.toString());
        }

        return cursor;
    }

    /**
     * Get all devices in Table_Device,
     * ordered by created time (old -> new).
     *
     * @return All devices in Table_Device.
     */
    public static synchronized ArrayList<DeviceInfo> queryAllDevice(Context context) {
        // Oldest-registered first by _created_time. The flag columns are stored as integers and
        // decoded by comparing with 1, so any other number reads as false; _created_time is
        // fetched but not passed to DeviceInfo. On an exception the devices collected so far are
        // returned.
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();

        try {
            DataBase db = new DataBase(context);
            SQLiteDatabase dbHandler = db.getSQLiteDatabase();
            if (dbHandler != null) {
                // No filtering.
                String selection = null;
                String[] selectionArgs = null;

                String[] projection = new String[] {
                        "_name", "_type", "_wifi_id", "_ble_mac", "_data_sync", "_call", "_sms",
                        "_status", "_status_time", "_created_time"
                };

                String sortOrder = "_created_time ASC";

                Cursor cursor = dbHandler.query("Table_Device", projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Parse the data from each column and restruct to DeviceInfo
                            String name = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
                            int type = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
                            String wifiID = cursor.getString(cursor.getColumnIndexOrThrow("_wifi_id"));
                            String bleMac = cursor.getString(cursor.getColumnIndexOrThrow("_ble_mac"));
                            boolean dataSync = cursor.getInt(cursor.getColumnIndexOrThrow("_data_sync")) == 1;
                            boolean call = cursor.getInt(cursor.getColumnIndexOrThrow("_call")) == 1;
                            boolean sms = cursor.getInt(cursor.getColumnIndexOrThrow("_sms")) == 1;
                            int status = cursor.getInt(cursor.getColumnIndexOrThrow("_status"));
                            long statusTime = cursor.getLong(cursor.getColumnIndexOrThrow("_status_time"));

                            DeviceInfo device = new DeviceInfo(name, type, wifiID, bleMac, dataSync, call, sms, status, statusTime);
                            list.add(device);
                        } while (cursor.moveToNext());
                    }

                    // Remember to free the resources!!
                    cursor.close();
                }
                else Log.w(LOG_TAG, "[queryAllDevice]Cursor is null.");
            }
            else Log.e(LOG_TAG, "[queryAllDevice]Unable to get the SQLiteDatabase.");
        } catch (Exception e) {
            Log.e(LOG_TAG, "[queryAllDevice]Exception: " + e.toString());
        }

        return list;
    }

	/**
	 * Get the device with the most recent status time.
	 *
	 * @param context
	 * @return
	 */
	public static synchronized DeviceInfo getLastSyncDevice(Context context) {
		// Takes the first row by _status_time descending, the device whose last status was
		// recorded most recently; null when the table is empty, no handle exists or an exception
		// is caught.
		DeviceInfo device = null;

		try {
			DataBase db = new DataBase(context);
			SQLiteDatabase dbHandler = db.getSQLiteDatabase();
			if (dbHandler != null) {
				// No filtering.
				String selection = null;
				String[] selectionArgs = null;

				String[] projection = new String[] {
						"_name", "_type", "_wifi_id", "_ble_mac", "_data_sync", "_call", "_sms",
						"_status", "_status_time", "_created_time"
				};

				String sortOrder = "_status_time DESC";

				Cursor cursor = dbHandler.query("Table_Device", projection, selection, selectionArgs, null, null, sortOrder);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// Parse the data from each column and restruct to DeviceInfo
						String name = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
						int type = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
						String wifiID = cursor.getString(cursor.getColumnIndexOrThrow("_wifi_id"));
						String bleMac = cursor.getString(cursor.getColumnIndexOrThrow("_ble_mac"));
						boolean dataSync = cursor.getInt(cursor.getColumnIndexOrThrow("_data_sync")) == 1;
						boolean call = cursor.getInt(cursor.getColumnIndexOrThrow("_call")) == 1;
						boolean sms = cursor.getInt(cursor.getColumnIndexOrThrow("_sms")) == 1;
						int status = cursor.getInt(cursor.getColumnIndexOrThrow("_status"));
						long statusTime = cursor.getLong(cursor.getColumnIndexOrThrow("_status_time"));

						device = new DeviceInfo(name, type, wifiID, bleMac, dataSync, call, sms, status, statusTime);
					}

					// Remember to free the resources!!
					cursor.close();
				}
				else Log.w(LOG_TAG, "[getLastSyncDevice]Cursor is null.");
			}
			else Log.e(LOG_TAG, "[getLastSyncDevice]Unable to get the SQLiteDatabase.");
		} catch (Exception e) {
			Log.e(LOG_TAG, "[getLastSyncDevice]Exception: " + e.toString());
		}

		return device;
	}

    /**
     * Insert the device information into the Table_Device.
     *
     * @param context
     * @param device Device information to be inserted.
     * @return
     */
    public static synchronized boolean insertDevice(Context context, DeviceInfo device) {
        boolean success = false;

        try {
            DataBase db = new DataBase(context);
            SQLiteDatabase dbHandler = db.getSQLiteDatabase();
            if (dbHandler != null) {
                // Both _created_time and _last_modified_time get this same time; later only
                // updateDevice advances _last_modified_time, while _created_time fixes the order
                // of queryAllDevice and the by-type and by-MAC queries. A null device throws
                // inside the try, so it is caught and false returned.
                long timestamp = Calendar.getInstance().getTimeInMillis();

                ContentValues values = new ContentValues();
                values.put("_name", device.mName);
                values.put("_type", device.mType);
                values.put("_wifi_id", device.mWiFiID);
                values.put("_ble_mac", device.mBLEMac);
                values.put("_data_sync", device.mDataSyncEnabled);
                values.put("_call", device.mNotificationCallEnabled);
                values.put("_sms", device.mNotificationSMSEnabled);
                values.put("_status", device.mLastStatus);
                values.put("_status_time", device.mLastStatusTimestamp);
                values.put("_created_time", timestamp);
                values.put("_last_modified_time", timestamp);

                // If the insert operation is successful, the return value will be the new ID (or RowID).
                // If there are any problems, the return value will be -1.
                long id = dbHandler.insert("Table_Device", null, values);
                if (id >= 0) success = true;
            }
            else Log.e(LOG_TAG, "[insertDevice]Unable to get the SQLiteDatabase.");
        } catch (Exception e) {
            Log.e(LOG_TAG, "[insertDevice]Exception: " + e.toString());
        }

        Log.d(LOG_TAG, "[insertDevice]Success: " + success);
        return success;
    }

    /**
     * Delete the device from Table_Device.
     *
     * @param context
     * @param device Device information to be deleted.
     * @return
     */
    public static synchronized int deleteDevice(Context context, DeviceInfo device) {
        int rows = 0;

        try {
            DataBase db = new DataBase(context);
            SQLiteDatabase dbHandler = db.getSQLiteDatabase();
            if (dbHandler != null) {
                // The match always needs name and type and adds WiFi ID and BLE MAC only when they
                // are non-null: for name "N", type 3, WiFi ID "W" and a null MAC the clause is
                // "_name=? AND _type=? AND _wifi_id=?" with arguments N, 3, W, so a null field
                // matches any value in that column.
                String selection = "_name=? AND _type=?";
                String[] selectionArgs = new String[] {
                        device.mName, String.valueOf(device.mType)
                };

                // Add wifi id and ble mac into conditions if available.
                if (device.mWiFiID != null) {
                    selection += " AND _wifi_id=?";
                    selectionArgs = Utils.appendArray(selectionArgs, device.mWiFiID);
                }

                if (device.mBLEMac != null) {
                    selection += " AND _ble_mac=?";
                    selectionArgs = Utils.appendArray(selectionArgs, device.mBLEMac);
                }

                rows = dbHandler.delete("Table_Device", selection, selectionArgs);
            }
            else Log.e(LOG_TAG, "[deleteDevice]Unable to get the SQLiteDatabase.");
        } catch (Exception e) {
            Log.e(LOG_TAG, "[deleteDevice]Exception: " + e.toString());
        }

        Log.d(LOG_TAG, "[deleteDevice]Rows deleted: " + rows);
        return rows;
    }

    /**
     * Update the device information in Table_Device.
     *
     * @param context
     * @param oldDevice Device information to be updated (old).
     * @param newDevice Device information used to update (new).
     * @return
     */
    public static synchronized int updateDevice(Context context, DeviceInfo oldDevice, DeviceInfo newDevice) {
        int rows = 0;

        try {
            DataBase db = new DataBase(context);
            SQLiteDatabase dbHandler = db.getSQLiteDatabase();
            if (dbHandler != null) {
                // Rows are found from oldDevice with the same optional WiFi/MAC conditions as
                // deleteDevice; then every column except _created_time is overwritten from
                // newDevice, null fields included, and _last_modified_time becomes now, moving the
                // device to the front of queryAllX5E.
                String selection = "_name=? AND _type=?";
                String[] selectionArgs = new String[] {
                        oldDevice.mName, String.valueOf(oldDevice.mType)
                };

                // Add wifi id and ble mac into conditions if available.
                if (oldDevice.mWiFiID != null) {
                    selection += " AND _wifi_id=?";
                    selectionArgs = Utils.appendArray(selectionArgs, oldDevice.mWiFiID);
                }

                if (oldDevice.mBLEMac != null) {
                    selection += " AND _ble_mac=?";
                    selectionArgs = Utils.appendArray(selectionArgs, oldDevice.mBLEMac);
                }

                ContentValues values = new ContentValues();
                values.put("_name", newDevice.mName);
                values.put("_type", newDevice.mType);
                values.put("_wifi_id", newDevice.mWiFiID);
                values.put("_ble_mac", newDevice.mBLEMac);
                values.put("_data_sync", newDevice.mDataSyncEnabled);
                values.put("_call", newDevice.mNotificationCallEnabled);
                values.put("_sms", newDevice.mNotificationSMSEnabled);
                values.put("_status", newDevice.mLastStatus);
                values.put("_status_time", newDevice.mLastStatusTimestamp);
                values.put("_last_modified_time", Calendar.getInstance().getTimeInMillis());

                rows = dbHandler.update("Table_Device", values, selection, selectionArgs);
            }
            else Log.e(LOG_TAG, "[updateDevice]Unable to get the SQLiteDatabase.");
        } catch (Exception e) {
            Log.e(LOG_TAG, "[updateDevice]Exception: " + e.toString());
        }

        return rows;
    }

    /**
     * Get current information for the given device.
     *
     * @param context
     * @param device
     * @return
     */
    public static synchronized DeviceInfo queryCurrentDeviceInfo(Context context, DeviceInfo device) {
        DeviceInfo currentDevice = null;

        try {
            DataBase db = new DataBase(context);
            SQLiteDatabase dbHandler = db.getSQLiteDatabase();
            if (dbHandler != null) {
                // Matches on name and type only and insists on exactly one row: with no match, or
                // with two rows of the same name and type that differ in WiFi ID or MAC,
                // getCount() is not 1, a warning is logged and null is returned.
                String selection = "_name=? AND _type=?";
                String[] selectionArgs = new String[] {
                        device.mName, String.valueOf(device.mType)
                };

                Cursor cursor = dbHandler.query("Table_Device", null, selection, selectionArgs, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() != 1) {
                        Log.w(LOG_TAG, "[queryCurrentDeviceInfo]Unable to get current DeviceInfo. Should have 1, found: " + cursor.getCount());
                    }
                    else if (cursor.moveToFirst()) {
                        // Parse the data from each column and restruct to DeviceInfo
                        String name = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
                        int type = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
                        String wifiID = cursor.getString(cursor.getColumnIndexOrThrow("_wifi_id"));
                        String bleMac = cursor.getString(cursor.getColumnIndexOrThrow("_ble_mac"));
                        boolean dataSync = cursor.getInt(cursor.getColumnIndexOrThrow("_data_sync")) == 1;
                        boolean call = cursor.getInt(cursor.getColumnIndexOrThrow("_call")) == 1;
                        boolean sms = cursor.getInt(cursor.getColumnIndexOrThrow("_sms")) == 1;
                        int status = cursor.getInt(cursor.getColumnIndexOrThrow("_status"));
                        long statusTime = cursor.getLong(cursor.getColumnIndexOrThrow("_status_time"));

                        currentDevice = new DeviceInfo(name, type, wifiID, bleMac, dataSync, call, sms, status, statusTime);
                    }
                    else Log.e(LOG_TAG, "[queryCurrentDeviceInfo]cursor.moveToFirst() failed.");

                    // Remember to free the resources!!
                    cursor.close();
                }
                else Log.w(LOG_TAG, "[queryCurrentDeviceInfo]Cursor is null.");
            }
            else Log.e(LOG_TAG, "[queryCurrentDeviceInfo]Unable to get the SQLiteDatabase.");
        } catch (Exception e) {
            Log.e(LOG_TAG, "[queryCurrentDeviceInfo]Exception: " + e.toString());
        }

        return currentDevice;
    }

    /**
     * Insert a usage record to Table_Usage.
     * Table_Usage is used to calculate the usage rate of a device.
     *
     * @param context
     * @param sn
     * @param time The time when data transfer is requested by user.
     * @return true if the row was inserted.
     */
    public static synchronized boolean insertUsage(Context context, String sn, long time) {
        boolean success = false;

        try {
            DataBase db = new DataBase(context);
            SQLiteDatabase dbHandler = db.getSQLiteDatabase();
            if (dbHandler != null) {
                // One row per call: repeated calls with the same serial number and time add
                // separate rows, since nothing here checks for an existing one.
                ContentValues values = new ContentValues();
                values.put("_sn", sn);
                values.put("_time", time);

                // If the insert operation is successful, the return value will be the new ID (or RowID).
                // If there are any problems, the return value will be -1.
                long rowID = dbHandler.insert("Table_Usage", null, values);
                if (rowID >= 0) success = true;
            }
            else Log.e(LOG_TAG, "[insertUsage]Unable to get the SQLiteDatabase.");
        } catch (Exception e) {
            Log.e(LOG_TAG, "[insertUsage]Exception: " + e.toString());
        }

        Log.d(LOG_TAG, "[insertUsage]Success: " + success);
        return success;
    }

    /**
     * Query out All records in Table_Usage.
     *
     * @param context
     * @return All records in Table_Usage, with SN and time as attributes.
     */
    public static synchronized ArrayList<Object[]> queryAllUsage(Context context) {
        // Each element is an Object[2] of the serial number String and the time as a boxed Long,
        // oldest first, so callers must cast by position; an empty table gives an empty list and
        // only an info log.
        ArrayList<Object[]> list = new ArrayList<Object[]>();

        try {
            DataBase db = new DataBase(context);
            SQLiteDatabase dbHandler = db.getSQLiteDatabase();
            if (dbHandler != null) {
                String[] projection = new String[] {"_sn", "_time"};
                String sortOrder = "_time ASC";
                Cursor cursor = dbHandler.query("Table_Usage", projection, null, null, null, null, sortOrder);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String sn = cursor.getString(cursor.getColumnIndexOrThrow("_sn"));
                            long time = cursor.getLong(cursor.getColumnIndexOrThrow("_time"));

                            Object[] obj = new Object[] {sn, time};
                            list.add(obj);
                        } while (cursor.moveToNext());
                    }
                    else Log.i(LOG_TAG, "[queryAllUsage]Cursor is empty.");

                    // Remember to free the resources!!
                    cursor.close();
                }
                else Log.w(LOG_TAG, "[queryAllUsage]Cursor is null.");
            }
            else Log.e(LOG_TAG, "[queryAllUsage]Unable to get the SQLiteDatabase.");
        } catch (Exception e) {
            Log.e(LOG_TAG, "[queryAllUsage]Exception: " + e.toString());
        }

        Log.d(LOG_TAG, "[queryAllUsage]Usage list size: " + list.size());
        return list;
    }

    /**
     * Get the most recent usage timestamp for the given device.
     *
     * @param context
     * @param sn
     * @return The most recent usage timestamp of the given device.
     */
    public static synchronized long getLastUsageBySN(Context context, String sn) {
        // The newest _time for this serial number is the first row of a descending sort; 0 is
        // returned when there is none, no handle or an exception, and the closing log formats that
        // 0 through DeviceUsage.LongToISO8601String too.
        long time = 0;

        try {
            DataBase db = new DataBase(context);
            SQLiteDatabase dbHandler = db.getSQLiteDatabase();
            if (dbHandler != null) {
                String selection = "_sn=?";
                String selectionArgs[] = new String[] {sn};
                String[] projection = new String[] {"_time"};
                String sortOrder = "_time DESC";
                Cursor cursor = dbHandler.query("Table_Usage", projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        time = cursor.getLong(cursor.getColumnIndexOrThrow("_time"));
                    }
                    else Log.i(LOG_TAG, "[getLastUsageBySN]Cursor is empty.");

                    // Remember to free the resources!!
                    cursor.close();
                }
                else Log.w(LOG_TAG, "[getLastUsageBySN]Cursor is null.");
            }
            else Log.e(LOG_TAG, "[getLastUsageBySN]Unable to get the SQLiteDatabase.");
        } catch (Exception e) {
            Log.e(LOG_TAG, "[getLastUsageBySN]Exception: " + e.toString());
        }

        Log.d(LOG_TAG, "[getLastUsageBySN]SN: " + sn + ", time: " + DeviceUsage.LongToISO8601String(time));
        return time;
    }

    /**
     * Delete usage records at or before the given time.
     *
     * @param context
     * @param untilThis Delete records not newer than this time.
     * @return The number of rows deleted.
     */
    public static synchronized int deleteUsage(Context context, long untilThis) {
        int rows = 0;

        try {
            DataBase db = new DataBase(context);
            SQLiteDatabase dbHandler = db.getSQLiteDatabase();
            if (dbHandler != null) {
                // Inclusive cutoff: with untilThis 1000, rows at 999 and 1000 are deleted and a
                // row at 1001 is kept.
                String whereClause = "_time<=?";
                String[] whereArgs = new String[] {String.valueOf(untilThis)};

                rows = dbHandler.delete("Table_Usage", whereClause, whereArgs);
            }
            else Log.e(LOG_TAG, "[deleteUsage]Unable to get the SQLiteDatabase.");
        } catch (Exception e) {
            Log.e(LOG_TAG, "[deleteUsage]Exception: " + e.toString());
        }

        Log.d(LOG_TAG, "[deleteUsage]Rows deleted: " + rows);
        return rows;
    }

    /**
     * Get a list of devices with specific category/type from Table_Device.
     *
     * @param context
     * @param type Device category/type.
     * @return
     */
    public static synchronized List<DeviceInfo> queryDeviceInfoByType(Context context, int type) {
        // Goes through DataBase.queryDB with no try/catch, so exceptions from the query or from
        // readDeviceInfoWithCursor reach the caller; devices of the type come back newest-created
        // first.
        List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
        String selection = "_type=?";
        String[] selectionArgs = new String[] {
                String.valueOf(type)
        };

        DataBase db = new DataBase(context);
        SQLiteDatabase dbHandler = db.getSQLiteDatabase();
        if (dbHandler != null) {
            String sortOrder = "_created_time desc";
            Cursor cursor = db.queryDB("Table_Device", null, selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {
                do {
                    DeviceInfo device = readDeviceInfoWithCursor(cursor);
                    deviceList.add(device);

                } while (cursor.moveToNext());
            }
        }

        return deviceList;
    }

    /**
     * Get a list of devices with the specific BLE MAC address in Table_Device.
     *
     * @param context
     * @param bleMac BLE MAC address.
     * @return List of devices with the specific BLE MAC Address.
     */
    public static synchronized List<DeviceInfo> queryDeviceInfoByMac(Context context, String bleMac) {
        // Several rows can share one BLE MAC when their names or types differ, so a list is
        // returned, newest-created first; like the by-type query it does not catch exceptions.
        List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
        String selection = "_ble_mac=?";
        String[] selectionArgs = new String[] {
                bleMac
        };

        DataBase db = new DataBase(context);
        SQLiteDatabase dbHandler = db.getSQLiteDatabase();
        if (dbHandler != null) {
            String sortOrder = "_created_time desc";
            Cursor cursor = db.queryDB("Table_Device", null, selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {
                do {
                    DeviceInfo device = readDeviceInfoWithCursor(cursor);
                    deviceList.add(device);

                } while (cursor.moveToNext());
            }
        }

        return deviceList;
    }

    /**
     * Parse Cursor to create a DeviceInfo object
     *
     * @param cursor
     * @return
     */
    private static synchronized DeviceInfo readDeviceInfoWithCursor(Cursor cursor) {
        // Same column-to-DeviceInfo mapping that queryAllDevice, getLastSyncDevice and
        // queryCurrentDeviceInfo repeat inline, so a change to the DeviceInfo constructor or the
        // flag encoding has to be made in all four places.
        String name = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
        String wifiID = cursor.getString(cursor.getColumnIndexOrThrow("_wifi_id"));
        String bleMac = cursor.getString(cursor.getColumnIndexOrThrow("_ble_mac"));
        boolean dataSync = cursor.getInt(cursor.getColumnIndexOrThrow("_data_sync")) == 1;
        boolean call = cursor.getInt(cursor.getColumnIndexOrThrow("_call")) == 1;
        boolean sms = cursor.getInt(cursor.getColumnIndexOrThrow("_sms")) == 1;
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("_status"));
        long statusTime = cursor.getLong(cursor.getColumnIndexOrThrow("_status_time"));

        DeviceInfo device = new DeviceInfo(name, type, wifiID, bleMac, dataSync, call, sms, status, statusTime);
        return device;
    }

	// ------------------------------------ Table_party Start ------------------------------------

	/**
	 * Insert data into Table_party.
	 *
	 * @param context
	 * @param partyData
	 */
	public static synchronized void insertParty(
			Context context, PartyData partyData) {
		// Booleans are written explicitly as 1 or 0 and readPartyWithCursor decodes them with > 0;
		// nothing here prevents a second row with the same name, and if one exists queryParty_name
		// returns the lower-_id row.
		Loog.d(TAG, "insert party_data");

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();

			values.put("_name", partyData.getPartyName());
			values.put("_lastSyncTime", partyData.getLastSyncTime());
			values.put("_loginStatus", partyData.isLoginStatus()?1:0);
			values.put("_isAutoUpload", partyData.isAutoUpload()?1:0);
			values.put("_isGetRoute", partyData.isGetRoute()?1:0);
			values.put("_isGetCours", partyData.isGetCourse()?1:0);

			long rowID = db.insertDB("Table_Party", values);
			Loog.d(TAG, "   rowID=" + rowID);
		}
	}

	/**
	 * Check whether a sync log with the same id, type and status exists in Table_Party_syncLog.
	 *
	 * @param context
	 * @param partyDetail
	 * @return
	 */
	public static synchronized boolean isPartySyncLogExist(
			Context context, PartyData_Detail partyDetail) {
		Loog.d(TAG, " -isPartySyncLogExist");

		// A log entry is identified by id, type and the status flag together, the flag bound as
		// "1" or "0", so the same id and type with status true and with status false are two
		// separate entries.
		int intStatus = partyDetail.isStatus()?1:0;
		String whereClause = "_id=? AND _type=? AND _status=?";
		String[] whereArgs = new String[] {
				partyDetail.getId(), partyDetail.getType(), intStatus+""
		};
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			Cursor cursor = db.queryDB("Table_Party_syncLog", null, whereClause, whereArgs, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					Loog.d(TAG, "   Exist ("+ partyDetail.getId()+","+partyDetail.getType()+","+intStatus + ")");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Insert data into Table_Party_syncLog, or update the existing log.
	 *
	 * @param context
	 * @param partyDetail
	 */
	public static synchronized void insertPartySyncLog(
			Context context, PartyData_Detail partyDetail) {
		Loog.d(TAG, "insert party_data_detail");

		// Insert-or-update keyed like isPartySyncLogExist: the first call for an (id, type,
		// status) triple stores all fields, later calls only refresh _isSuccessful and _msg
		// through updatePartySyncLog, so _log, _startTime and _filePath keep their first values.
		// Both nested calls re-enter the class lock, so no other helper here runs between check
		// and write.
		if (!isPartySyncLogExist(context, partyDetail)) {

			DataBase db = new DataBase(context);
			SQLiteDatabase dbHandler = db.getSQLiteDatabase();

			if (dbHandler != null) {
				ContentValues values = new ContentValues();

				values.put("_id", partyDetail.getId());
				values.put("_type", partyDetail.getType());
				values.put("_status", partyDetail.isStatus()?1:0);
				values.put("_log", partyDetail.getUploadLog());
				values.put("_startTime", partyDetail.getSyncTime());
				values.put("_filePath", partyDetail.getFilePath());
				values.put("_isSuccessful", partyDetail.getSuccessful());
				values.put("_msg", partyDetail.getMsg());

				long rowID = db.insertDB("Table_Party_syncLog", values);
				Loog.d(TAG, "   rowID=" + rowID);
			}
		} else {
			updatePartySyncLog(context, partyDetail);
		}
	}
	
	/**
	 * Update data in Table_Party_syncLog.
	 *
	 * @param context
	 * @param partyDetail
	 * @return
	 */
	public static synchronized Long updatePartySyncLog(
			Context context, PartyData_Detail partyDetail) {
		Loog.d(TAG, " -updatePartySyncLog");
		long rowID = -1;

		int intStatus = partyDetail.isStatus()?1:0;
		// Only the success flag and message change; the value returned is updateDB's result held
		// in a variable called rowID, or -1 without a handle.
		String selection = "_id=? AND _type=? AND _status=?";
		String[] selectionArgs = new String[] {
				partyDetail.getId(), partyDetail.getType(), intStatus+""
		};
		
		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			ContentValues values = new ContentValues();

			values.put("_isSuccessful", partyDetail.getSuccessful());
			values.put("_msg", partyDetail.getMsg());

			rowID = db.updateDB("Table_Party_syncLog", values, selection,selectionArgs);
			Loog.d(TAG, "  updatePartySyncLog rowID=" + rowID);
		}
		return rowID;
	}

	/**
	 * query Table_Party_syncLog Detail.
	 *
	 * @param context
	 * @param type
	 * @param status
	 * @return
	 */
	public static synchronized List<PartyData_Detail> queryAllLogDetail(
			Context context, String type, boolean status) {
		Loog.d(TAG, "queryParyDataFromType");

		List<PartyData_Detail> partyDataDetailsList = new ArrayList<>();
		// Filters on type and the status flag (true is bound as "1"), newest _startTime first.
		int intStatus = status?1:0;

		String selection = "_type=? AND _status=?";
		String[] selectionArgs = new String[] {
				type, intStatus+""
		};

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			String orderBy = "_startTime desc";
			Cursor cursor = db.queryDB("Table_Party_syncLog", null, selection, selectionArgs, orderBy);

			if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {

				do {
					PartyData_Detail partyDetail =readPartyLogWithCursor(cursor);
					partyDataDetailsList.add(partyDetail);


				} while (cursor.moveToNext());
			}
		}

		return partyDataDetailsList;
	}

	/**
	 * Get the newest sync logs of the given type; numLog "-1" means no limit.
	 */
	public static synchronized List<PartyData_Detail> queryNumLogDetail(
			Context context, String type, String numLog) {
		Loog.d(TAG, "queryNumLogDetail");

		List<PartyData_Detail> partyDataDetailsList = new ArrayList<>();

		String selection = "_type=?";
		String[] selectionArgs = new String[] {
				type
		};

		// numLog must be non-null because contentEquals is called on it; any value other than
		// "-1", such as "20", is handed to queryDB unchanged as the limit without being checked to
		// be a number.
		String limit = numLog;

		if(numLog.contentEquals("-1")){
			limit = "";
		}

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			String orderBy = "_startTime desc";
			Cursor cursor = db.queryDB("Table_Party_syncLog", null, selection, selectionArgs, orderBy,limit);

			if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {
				do {
					PartyData_Detail partyDetail =readPartyLogWithCursor(cursor);
					partyDataDetailsList.add(partyDetail);


				} while (cursor.moveToNext());
			}
		}

		return partyDataDetailsList;
	}

	/**
	 * Read Data LOG.
	 *
	 * @param cursor
	 * @return
	 */

	private static synchronized PartyData_Detail readPartyLogWithCursor(Cursor cursor) {

		// _startTime is read into the sync time, and the status flag is true for any positive
		// stored value; column names mirror insertPartySyncLog.
		PartyData_Detail partyDetail = new PartyData_Detail();

		partyDetail.setId(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
		partyDetail.setType(cursor.getString(cursor.getColumnIndexOrThrow("_type")));
		partyDetail.setUploadLog(cursor.getString(cursor.getColumnIndexOrThrow("_log")));
		partyDetail.setSyncTime(cursor.getLong(cursor.getColumnIndexOrThrow("_startTime")));
		partyDetail.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("_filePath")));
		partyDetail.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("_status"))>0);
		partyDetail.setMsg(cursor.getString(cursor.getColumnIndexOrThrow("_msg")));
		partyDetail.setSuccessful(cursor.getInt(cursor.getColumnIndexOrThrow("_isSuccessful")));

		return partyDetail;
	}

	/**
	 * Check the party and get all data.
	 *
	 * @param context
	 * @return
	 */
	public static synchronized List<PartyData> queryAllParty(Context context) {
		Loog.d(TAG, "queryAllParty");

		// Alphabetical by _name, leaving out the one party whose name equals the localized
		// resource string compared below; the comparison is exact and case-sensitive, and a row
		// with a null name throws NullPointerException at equals.
		List<PartyData> partyDataList = new ArrayList<>();

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {

			String orderBy = "_name asc";
			Cursor cursor = db.queryDB("Table_Party", null, null, null, orderBy);

			if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {

				do {
					PartyData partyData =readPartyWithCursor(cursor);

					// Skip the thirdparty_BelleriaCN entry
					if(!partyData.getPartyName().equals(
							context.getString(R.string.thirdparty_BelleriaCN))){
						partyDataList.add(partyData);
					}
				} while (cursor.moveToNext());
			}
		}

		return partyDataList;
	}

	/**
	 * Get the party with the given name.
	 *
	 * @param context
	 * @param partyName
	 * @return
	 */
	public static synchronized PartyData queryParty_name(Context context,String partyName) {
		Loog.d(TAG, "queryParty_name");

		// The loop reads every matching row and keeps the last one, which under _id desc is the
		// lowest _id: with ids 9 and 4 for the same name, the party with id 4 is returned. Null
		// when no row matches or no handle exists.
		PartyData partyData = null;

		String selection = "_name=?";
		String[] selectionArgs = new String[] {
				partyName
		};

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {
			String orderBy = "_id desc";
			Cursor cursor = db.queryDB("Table_Party", null, selection, selectionArgs, orderBy);


			if (cursor != null && cursor.moveToFirst()  && cursor.getCount() > 0) {
				do {
					partyData =readPartyWithCursor(cursor);
				} while (cursor.moveToNext());
			}
		}

		return partyData;
	}

	/**
	 * Read a PartyData from the current cursor row.
	 *
	 * @param cursor
	 * @return
	 */
	private static synchronized PartyData readPartyWithCursor(Cursor cursor) {

		// Flags stored as 1 or 0 by insertParty and updateParty are decoded with > 0, and _id is
		// read as an int for updateParty's selection.
		PartyData party = new PartyData();

		party.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		party.setPartyName(cursor.getString(cursor.getColumnIndexOrThrow("_name")));
		party.setLastSyncTime(cursor.getLong(cursor.getColumnIndexOrThrow("_lastSyncTime")));
		party.setLoginStatus(cursor.getInt(cursor.getColumnIndexOrThrow("_loginStatus"))>0);
		party.setAutoUpload(cursor.getInt(cursor.getColumnIndexOrThrow("_isAutoUpload"))>0);
		party.setGetRoute(cursor.getInt(cursor.getColumnIndexOrThrow("_isGetRoute"))>0);
		party.setGetCourse(cursor.getInt(cursor.getColumnIndexOrThrow("_isGetCours"))>0);

		return party;
	}

	/**
	 * Update the party in Table_Party by ID.
	 *
	 * @param context
	 * @param partyData
	 * @return
	 */
	public static synchronized int updateParty(Context context, PartyData partyData) {
		Loog.d(TAG, "updateParty");

		// Selects by the numeric _id that readPartyWithCursor fills in, so a PartyData built by
		// hand needs that id set; every other column is overwritten, and 0 means no match or no
		// handle.
		String selection = "_id=?";
		String[] selectionArgs = new String[] {
				String.valueOf(partyData.getId())
		};

		int rows = 0;

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {

			ContentValues values = new ContentValues();

			values.put("_name", partyData.getPartyName());
			values.put("_lastSyncTime", partyData.getLastSyncTime());
			values.put("_loginStatus", partyData.isLoginStatus()?1:0);
			values.put("_isAutoUpload", partyData.isAutoUpload()?1:0);
			values.put("_isGetRoute", partyData.isGetRoute()?1:0);
			values.put("_isGetCours", partyData.isGetCourse()?1:0);

			rows = db.updateDB("Table_Party", values, selection, selectionArgs);
			Loog.d(TAG, "   rows=" + rows);

		}
		return rows;
	}

	/**
	 * Deletes every sync log of the given type whatever its status flag; -1 for a null type or a
	 * missing handle, otherwise deleteDB's count.
	 */
	public static synchronized int deleteLog(Context context, String type) {
		Loog.d(TAG, "deleteLog");

		if (type == null)
			return -1;

		String selection = "_type=?";
		String[] selectionArgs = new String[] {
				type
		};

		DataBase db = new DataBase(context);
		SQLiteDatabase dbHandler = db.getSQLiteDatabase();
		if (dbHandler != null) {

			int rows = db.deleteDB("Table_Party_syncLog", selection, selectionArgs);
			Loog.d(TAG, "   rows=" + rows);

			return rows;
		}

		return -1;
	}
  
}
