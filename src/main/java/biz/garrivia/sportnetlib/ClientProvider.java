/*
 * Stores track-in and route-out records in two SQLite tables and serves them through content URIs
 * under one authority. The constructor maps each URI pattern to an integer code. Every operation
 * switches on that code to pick the table and to decide whether a row id from the path applies.
 * All operations share one writable database opened in onCreate. Writes notify observers of the
 * request URI, and query registers its cursor on that same URI so that open cursors see those
 * changes.
 */
package biz.garrivia.sportnetlib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class ClientProvider extends ContentProvider {
	public static final String TAG = "ClientProvider";
	private static final String DATABASE_NAME = "clientprovider.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, and onUpgrade drops both
	 * tables.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * This is set once in onCreate and used by every operation afterwards, so no operation may run
	 * before onCreate.
	 */
	private SQLiteDatabase _db;
	private final UriMatcher _url_matcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Codes returned by the matcher. The plain table name addresses the whole table, and the _ID
	 * variant addresses one row.
	 */
	private static final int TRACKIN = 1;
	private static final int TRACKIN_ID = 2;
	private static final int ROUTEOUT = 3;
	private static final int ROUTEOUT_ID = 4;
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override 
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE trackin (_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
				    + "created_date INTEGER, modified_date INTEGER, device_name STRING, "
				    + "device_address STRING, timestamp INTEGER, type INTEGER, "
				    + "filepath STRING, size INTEGER);");
			// routeout repeats every trackin column and adds four columns that default to 0.
			db.execSQL("CREATE TABLE routeout (_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
				    + "created_date INTEGER, modified_date INTEGER, device_name STRING, "
				    + "device_address STRING, timestamp INTEGER, type INTEGER, "
				    + "filepath STRING, size INTEGER, expire_date INTEGER DEFAULT '0', "
				    + "error_times INTEGER DEFAULT '0', error_date INTEGER DEFAULT '0', "
				    + "error_type INTEGER DEFAULT '0');");
		}  
		@Override 
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
			// There is no migration: any version change loses all stored rows and recreates empty
			// tables.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
		        		+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS trackin");
			db.execSQL("DROP TABLE IF EXISTS routeout");
			onCreate(db);  
		} 
	} 	
    	public ClientProvider() {
        	// In the _ID patterns "#" matches only a numeric segment. Path segment 1 is therefore
        	// always digits when an _ID code is returned.
        	_url_matcher.addURI("biz.garrivia.sportnetlib.client", "trackin", TRACKIN);
        	_url_matcher.addURI("biz.garrivia.sportnetlib.client", "trackin/#", TRACKIN_ID);
        	_url_matcher.addURI("biz.garrivia.sportnetlib.client", "routeout", ROUTEOUT);
        	_url_matcher.addURI("biz.garrivia.sportnetlib.client", "routeout/#", ROUTEOUT_ID);
    	}
    	@Override
    	public boolean onCreate() {
        	DatabaseHelper db_helper = new DatabaseHelper(getContext());
        	_db = db_helper.getWritableDatabase();
        	if (_db == null) {
            		Log.w(TAG, "onCreate - null db");
        	} 
        	// Returns true only when a writable database was obtained.
        	return (_db == null) ? false : true;
    	}
    	@Override
    	@Nullable
    	public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selection_args, @Nullable String sort_order) {
        	Cursor c;
        	String order_by;
        	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        	switch (_url_matcher.match(uri)) {
            		case TRACKIN:
                		qb.setTables("trackin");
                		// Whole-table queries sort by timestamp ascending unless the caller gives
                		// an order. Single-row queries ignore sort_order.
                		order_by = (sort_order == null) ? "timestamp" : sort_order;
                		break;
            		case TRACKIN_ID:
                		qb.setTables("trackin");
                		// For the path trackin/42 the segments are [trackin, 42], so this
                		// restricts the query to "_id=42". It is ANDed with any caller selection.
                		qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                		order_by = null;
                		break;
			case ROUTEOUT:
                		qb.setTables("routeout");
                		order_by = (sort_order == null) ? "timestamp" : sort_order;
                		break;
            		case ROUTEOUT_ID:
                		qb.setTables("routeout");
                		qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                		order_by = null;
                		break;
            		default:
				throw new IllegalArgumentException("Unknown URL " + uri);
        	}
        	// In strict mode with a projection map, requested columns must be keys of the map. The
        	// map lists routeout-only columns only for routeout URIs, since they do not exist in
        	// trackin.
        	qb.setStrict(true);
		Map<String, String> projection_map = new HashMap<String, String>();
		projection_map.put("_id", "_id");
		projection_map.put("created_date", "created_date");
		projection_map.put("modified_date", "modified_date");
		projection_map.put("device_name", "device_name");
		projection_map.put("device_address", "device_address");
		projection_map.put("timestamp", "timestamp");
		projection_map.put("type", "type");
		projection_map.put("filepath", "filepath");
		projection_map.put("size", "size");
		// The URI is matched again because the switch above does not keep its result.
		int match = _url_matcher.match(uri);
		if (match == ROUTEOUT || match == ROUTEOUT_ID) {
			projection_map.put("expire_date", "expire_date");
			projection_map.put("error_times", "error_times");
			projection_map.put("error_date", "error_date");
			projection_map.put("error_type", "error_type");
		}
        	qb.setProjectionMap(projection_map);
        	// No GROUP BY or HAVING is applied.
        	c = qb.query(_db, projection, selection, selection_args, null, null, order_by);
        	// The cursor is registered on the request URI, so a notifyChange from insert, delete
        	// or update on that URI reaches it.
        	c.setNotificationUri(getContext().getContentResolver(), uri);
        	return c;
    	}
    	@Override
    	@Nullable
    	public String getType(@NonNull Uri uri) {
        	switch (_url_matcher.match(uri)) {
            		case TRACKIN:
                		return "vnd.android.cursor.dir/vnd.biz.garrivia.sportnetlib.client.trackin";
            		case TRACKIN_ID:
                		return "vnd.android.cursor.item/vnd.biz.garrivia.sportnetlib.client.trackin";
			case ROUTEOUT:
                		return "vnd.android.cursor.dir/vnd.biz.garrivia.sportnetlib.client.routeout";
            		case ROUTEOUT_ID:
                		return "vnd.android.cursor.item/vnd.biz.garrivia.sportnetlib.client.routeout";
	           	default:
                		throw new IllegalArgumentException("Unknown URL " + uri);
        	}
    	}
    	@Override
    	@Nullable
    	public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        	Uri u = null;
        	// A null values argument becomes an empty set. With "_id" as the null-column hack, an
        	// empty set still inserts a row, and the autoincrement key fills in _id.
        	ContentValues v = (values != null) ? values : new ContentValues();
        	try {  
            		_db.beginTransaction();    
            		switch (_url_matcher.match(uri)) {
                		case TRACKIN:
                    			// insert returns -1 on failure. Throwing here skips
                    			// setTransactionSuccessful, so endTransaction rolls back.
                    			long rowID = _db.insert("trackin", "_id", v);
                    			if (rowID < 0) {
                        			throw new SQLiteException("Failed to insert row into " + uri);
                    			}
                    			// The returned URI is built from the shared constant plus the new
                    			// id, not from the request URI. For id 5 it ends in "/5".
                    			u = ContentUris.appendId(SportNetConsts.CLIENT_TRACK_IN_CONTENT_URI.buildUpon(), rowID).build();
                    			getContext().getContentResolver().notifyChange(uri, null, true);
                    			break;
                		case ROUTEOUT:
                    			long rowID2 = _db.insert("routeout", "_id", v);
                    			if (rowID2 < 0) {
                        			throw new SQLiteException("Failed to insert row into " + uri);
                    			}
                    			u = ContentUris.appendId(SportNetConsts.CLIENT_ROUTE_OUT_CONTENT_URI.buildUpon(), rowID2).build();
                    			getContext().getContentResolver().notifyChange(uri, null, true);
                    			break;
                		// Rows can only be inserted into a table URI. An _ID URI is rejected like
                		// an unknown one.
                		case TRACKIN_ID:
				case ROUTEOUT_ID:
                		default:
					throw new IllegalArgumentException("Unknown URL " + uri);
            		}
            		_db.setTransactionSuccessful();
        	} finally {
            		_db.endTransaction();
        	}
        	return u;
    	}
    	@Override
    	public int delete(@NonNull Uri uri, @Nullable String where, @Nullable String[] selection_args) {
        	// Deletes accept only table URIs and do not use a transaction. A null where passes
        	// straight to SQLiteDatabase.delete, which removes every row.
        	int rows = 0;
        	switch (_url_matcher.match(uri)) {
            		case TRACKIN:
                		Log.w(TAG, "provider trackin delete!");
                		rows = _db.delete("trackin", where, selection_args);
                		getContext().getContentResolver().notifyChange(uri, null, true);
                		break;
			case ROUTEOUT:
                		Log.w(TAG, "provider routeout delete!");
                		rows = _db.delete("routeout", where, selection_args);
                		getContext().getContentResolver().notifyChange(uri, null, true);
                		break;
            		case TRACKIN_ID:
			case ROUTEOUT_ID:
            		default:
                		throw new IllegalArgumentException("Unknown URL " + uri);
        	}
        	return rows;
    	}
    	@Override
    	public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String where, @Nullable String[] selection_args) {
        	int rows = 0;
        	try {  
            		_db.beginTransaction();    
            		// Table URIs pass the caller's where clause through unchanged. _ID URIs prefix
            		// it with the row id.
            		switch (_url_matcher.match(uri)) {
				case TRACKIN:
                    			rows = _db.update("trackin", values, where, selection_args);
                    			break;
				case ROUTEOUT:
                    			rows = _db.update("routeout", values, where, selection_args);
                    			break;
                		case TRACKIN_ID:
                    			String trackin_id = uri.getPathSegments().get(1);
                    			// The id and the caller's clause are combined, with the clause in
                    			// parentheses so that an OR inside it cannot widen the match. For
                    			// routeout/7 with where "type=1" the clause becomes "_id=7 AND
                    			// (type=1)". With an empty where it is just "_id=7".
                    			rows = _db.update("trackin", values, "_id=" + trackin_id
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selection_args);
                    			break;
                		case ROUTEOUT_ID:
                    			String routeout_id = uri.getPathSegments().get(1);
                    			rows = _db.update("routeout", values, "_id=" + routeout_id
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selection_args);
                    			break;
                		default:
                    			// An unknown URI throws inside the try, so the finally block still
                    			// ends the transaction, without committing.
                    			throw new IllegalArgumentException("Unknown URL " + uri);
            		}
            		_db.setTransactionSuccessful();
        	} finally {
            		_db.endTransaction();
        	}
        	// Observers are notified after the transaction has ended, even when no row matched.
        	getContext().getContentResolver().notifyChange(uri, null, true);
        	return rows;
    	}
}
