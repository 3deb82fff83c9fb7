/*
 * Names the trackin table, its MIME types and columns, with its create and drop SQL. It has the
 * same columns as routeout minus the expiry and error ones.
 */
package com.belleria.connect.device.ble.client;

import android.provider.BaseColumns;

public interface TrackInColumns extends BaseColumns {

	String TABLE = "trackin";
	String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.belleria.connect.bleprovider." + TABLE;
	String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.belleria.connect.bleprovider." + TABLE;
	
	/**
	 * Alias of BaseColumns._ID used as the primary key below.
	 */
	String ID = BaseColumns._ID;
	
	String CREATED_DATE = "created_date";
	String MODIFIED_DATE = "modified_date";
	String TIMESTAMP = "timestamp";
	String DEVICE_NAME = "device_name";
	String DEVICE_ADDRESS = "device_address";
	String TYPE = "type";
	String FILEPATH = "filepath";
	String SIZE = "size";
	
	String DEFAULT_SORT_ORDER = TrackInColumns.TIMESTAMP;
	/**
	 * Unlike routeout, no column has a default, so columns left out of an insert stay null.
	 */
	String CREATE_SATEMENT = "CREATE TABLE " 
			+ TrackInColumns.TABLE + " (" 
			+ TrackInColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TrackInColumns.CREATED_DATE + " INTEGER, "
			+ TrackInColumns.MODIFIED_DATE + " INTEGER, "
			+ TrackInColumns.DEVICE_NAME + " STRING, "
			+ TrackInColumns.DEVICE_ADDRESS + " STRING, "
			+ TrackInColumns.TIMESTAMP + " INTEGER, "
			+ TrackInColumns.TYPE + " INTEGER, "
			+ TrackInColumns.FILEPATH + " STRING, "
			+ TrackInColumns.SIZE + " INTEGER"
			+ ");";
	String DROP_STATEMENT = "DROP TABLE IF EXISTS " + TrackInColumns.TABLE;
}
