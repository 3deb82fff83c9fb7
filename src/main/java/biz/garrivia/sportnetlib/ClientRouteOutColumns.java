/*
 * Names the columns, MIME types and SQL statements of the routeout table; ClientProviderUtilsImpl
 * uses these column strings to map ClientRouteOut fields to rows and to sort route queries.
 */
package biz.garrivia.sportnetlib;

import android.content.ContentResolver;
import android.provider.BaseColumns;

/**
 * Columns for the outgoing route table.
 */
public interface ClientRouteOutColumns extends BaseColumns
{
	/** Table Name */
	String TABLE = "routeout";

	/** Column Names */
	String CREATED_DATE  = "created_date";
	String MODIFIED_DATE = "modified_date";
	String DEVICE_NAME   = "device_name";
	String DEVICE_ADDRESS= "device_address";
	String TIMESTAMP     = "timestamp";
	String TYPE          = "type";
	String FILEPATH      = "filepath";
	String SIZE          = "size";
	/**
	 * The four expiry and error columns are created with default 0, so a row inserted without them
	 * reads back as 0.
	 */
	String EXPIRE_DATE	= "expire_date";
	String ERROR_TIMES	= "error_times";
	String ERROR_DATE	= "error_date";
	String ERROR_TYPE	= "error_type";

	/* Default Orders */
	String DEFAULT_SORT_ORDER = TIMESTAMP;

	/** Uri and MIME type definitions */
	String CONTENT_TYPE      = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.biz.garrivia.sportnetlib.client.routeout";
	/**
	 * The directory and single-row MIME types share one subtype and differ only in the
	 * ContentResolver base type.
	 */
	String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.biz.garrivia.sportnetlib.client.routeout";
	/** DB statement **/
	String CREATE_SATEMENT = "CREATE TABLE " + TABLE + " (" +
			_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			CREATED_DATE + " INTEGER, " + 
			MODIFIED_DATE + " INTEGER, " + 
			DEVICE_NAME + " STRING, " + 
			DEVICE_ADDRESS + " STRING, " + 
			TIMESTAMP + " INTEGER, " + 
			TYPE + " INTEGER, " + 
			FILEPATH + " STRING, " + 
			SIZE + " INTEGER, " + 
			EXPIRE_DATE + " INTEGER DEFAULT '0', " + 
			ERROR_TIMES + " INTEGER DEFAULT '0', " + 
			ERROR_DATE + " INTEGER DEFAULT '0', " + 
			ERROR_TYPE + " INTEGER DEFAULT '0'" +
			");";
	
	/**
	 * IF EXISTS lets this statement run even when the table was never created.
	 */
	String DROP_STATEMENT = "DROP TABLE IF EXISTS " + TABLE;
}
