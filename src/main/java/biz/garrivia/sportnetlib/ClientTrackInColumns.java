/*
 * Defines the column names, table name, default sort order, SQL create and drop statements and
 * MIME types for the trackin table, so the schema and the content types come from one set of
 * constants.
 */
package biz.garrivia.sportnetlib;

import android.provider.BaseColumns;

public interface ClientTrackInColumns extends BaseColumns {
    /**
     * Same value as BaseColumns._ID, so Android cursor adapters that expect an _id column find it
     * here.
     */
    String ID = "_id";
    String CREATED_DATE= "created_date";
    String MODIFIED_DATE= "modified_date";
    String DEVICE_NAME = "device_name";
    String DEVICE_ADDRESS = "device_address";
    String TIMESTAMP = "timestamp";
    String TYPE = "type";
    String FILEPATH = "filepath";
    String SIZE = "size";

    String TABLE ="trackin";
    /**
     * Sorting on timestamp alone gives ascending order, which is SQLite's default.
     */
    String DEFAULT_SORT_ORDER = TIMESTAMP;
    String CREATE_SATEMENT = "CREATE TABLE " + TABLE + " (" + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " +  CREATED_DATE + " INTEGER, " + MODIFIED_DATE
            + " INTEGER, " + DEVICE_NAME + " STRING, " + DEVICE_ADDRESS + " STRING, " +
            TIMESTAMP + " INTEGER, " + TYPE + " INTEGER, " + FILEPATH + " STRING, " +
            SIZE + " INTEGER);";
    String DROP_STATEMENT = "DROP TABLE IF EXISTS " + TABLE;
    String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.biz.garrivia.sportnetlib.client.trackin";
    String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.biz.garrivia.sportnetlib.client.trackin";
}
