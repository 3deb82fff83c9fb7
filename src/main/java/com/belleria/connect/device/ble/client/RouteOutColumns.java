/*
 * Names the routeout table, its MIME types and its columns, with the SQL to create and drop it.
 * The column names are the keys ProviderUtils uses when updating rows, and the primary key is _ID
 * from BaseColumns.
 */
package com.belleria.connect.device.ble.client;

import android.provider.BaseColumns;

public interface RouteOutColumns extends BaseColumns {

    String TABLE = "routeout";
    /**
     * The dir type is for a set of rows and the item type for a single row, both ending in the
     * table name.
     */
    String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.belleria.connect.bleprovider." + TABLE;
    String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.belleria.connect.bleprovider." + TABLE;

    String CREATED_DATE = "created_date";
    String MODIFIED_DATE = "modified_date";
    String TIMESTAMP = "timestamp";
    String DEVICE_NAME = "device_name";
    String DEVICE_ADDRESS = "device_address";
    String TYPE = "type";
    String FILEPATH = "filepath";
    String SIZE = "size";
    String EXPIRE_DATE = "expire_date";
    String ERROR_TIMES = "error_times";
    String ERROR_DATE = "error_date";
    String ERROR_TYPE = "error_type";

    /**
     * Ordering by timestamp with no direction sorts ascending in SQL.
     */
    String DEFAULT_SORT_ORDER = RouteOutColumns.TIMESTAMP;
    /**
     * The expiry and error columns default to 0, so rows inserted without them read back as zero,
     * which matches the field defaults in RouteOut.
     */
    String CREATE_SATEMENT = "CREATE TABLE "
            + RouteOutColumns.TABLE + " ("
            + RouteOutColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RouteOutColumns.CREATED_DATE + " INTEGER, "
            + RouteOutColumns.MODIFIED_DATE + " INTEGER, "
            + RouteOutColumns.DEVICE_NAME + " STRING, "
            + RouteOutColumns.DEVICE_ADDRESS + " STRING, "
            + RouteOutColumns.TIMESTAMP + " INTEGER, "
            + RouteOutColumns.TYPE + " INTEGER, "
            + RouteOutColumns.FILEPATH + " STRING, "
            + RouteOutColumns.SIZE + " INTEGER, "
            + RouteOutColumns.EXPIRE_DATE + " INTEGER DEFAULT '0', "
            + RouteOutColumns.ERROR_TIMES + " INTEGER DEFAULT '0', "
            + RouteOutColumns.ERROR_DATE + " INTEGER DEFAULT '0', "
            + RouteOutColumns.ERROR_TYPE + " INTEGER DEFAULT '0'"
            + ");";
    String DROP_STATEMENT = "DROP TABLE IF EXISTS " + RouteOutColumns.TABLE;

}
