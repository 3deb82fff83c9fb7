/*
 * Names the columns of the route-in table and holds the SQL that creates and drops it, plus the
 * MIME types for a list of rows and for a single row.
 */
package biz.garrivia.sportnetlib;

import android.provider.BaseColumns;

public interface HostRouteInColumns extends BaseColumns {

    String TABLE = "routein";
    String DEFAULT_SORT_ORDER = "timestamp";

    String CREATED_DATE = "created_date";
    String MODIFIED_DATE = "modified_date";
    String TIMESTAMP = "timestamp";
    String TYPE = "type";
    String FILEPATH = "filepath";
    String SIZE = "size";

    /**
     * _ID is an AUTOINCREMENT primary key, so SQLite never reuses the id of a deleted row; times
     * and size are stored as INTEGER.
     */
    String CREATE_SATEMENT = "CREATE TABLE " + TABLE + " ("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CREATED_DATE + " INTEGER, "
            + MODIFIED_DATE + " INTEGER, "
            + TIMESTAMP + " INTEGER, "
            + TYPE + " INTEGER, "
            + FILEPATH + " STRING, "
            + SIZE + " INTEGER);";

    String DROP_STATEMENT = "DROP TABLE IF EXISTS " + TABLE;
    
    /**
     * The dir type labels a set of rows and the item type a single row, following the
     * vnd.android.cursor convention.
     */
    String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.biz.garrivia.sportnetlib.host.routein";
    String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.biz.garrivia.sportnetlib.host.routein";    
}
