/*
 * Names the columns of the track-out table and holds the SQL that creates and drops it, plus its
 * list and single-row MIME types. It has the route-in columns plus a send count and a last-sent
 * date.
 */
package biz.garrivia.sportnetlib;

import android.provider.BaseColumns;

public interface HostTrackOutColumns extends BaseColumns {

    String TABLE = "trackout";
    String DEFAULT_SORT_ORDER = "timestamp";

    String CREATED_DATE = "created_date";
    String MODIFIED_DATE = "modified_date";
    String TIMESTAMP = "timestamp";
    String TYPE = "type";
    String FILEPATH = "filepath";
    String SIZE = "size";
    
    /**
     * Constant SENTTIMES maps to the column "sent_times"; SQL must use the column string, not the
     * constant's name.
     */
    String SENTTIMES = "sent_times";
    String SENT_DATE = "sent_date";

    /**
     * Sent count and sent date default to 0, so a row inserted without them reads back 0 rather
     * than NULL.
     */
    String CREATE_SATEMENT = "CREATE TABLE " + TABLE + " ("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CREATED_DATE + " INTEGER, "
            + MODIFIED_DATE + " INTEGER, "
            + TIMESTAMP + " INTEGER, "
            + TYPE + " INTEGER, "
            + FILEPATH + " STRING, "
            + SIZE + " INTEGER, "
            + SENTTIMES + " INTEGER DEFAULT '0', "
            + SENT_DATE + " INTEGER DEFAULT '0'"   
            + ");";

    String DROP_STATEMENT = "DROP TABLE IF EXISTS " + TABLE;
    
    String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.biz.garrivia.sportnetlib.host.trackout";
    String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.biz.garrivia.sportnetlib.host.trackout";
}
