/*
 * Exposes two SQLite tables, trackin and routeout, through content URIs. The matcher built in the
 * constructor maps each URI to a whole-table code or a single-row code, and every operation
 * switches on that code to pick the table and an optional _id filter. Query works on both URI
 * kinds. Insert and delete accept only whole-table URIs; update accepts both. The database is
 * opened once in onCreate and shared by all operations. Each write notifies observers of the
 * requested URI, which the cursors from query watch.
 */
package com.belleria.connect.device.ble.client;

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

/**
 * Content Provider storing track-in and route-out records of BLE devices.
 */

public class BLEProvider extends ContentProvider {

    public static final String TAG = "BLEProvider";
    private static final String DATABASE_NAME = "bleprovider.db";
    /**
     * Raising this number makes DatabaseHelper.onUpgrade run, which drops both tables and loses
     * every stored row.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Codes returned by the matcher. Odd codes select a whole table; even codes select one row by
     * the numeric id in the path.
     */
    private static final int TRACKIN = 1;
    private static final int TRACKIN_ID = 2;
    private static final int ROUTEOUT = 3;
    private static final int ROUTEOUT_ID = 4;

    private final UriMatcher _url_matcher;

    public BLEProvider() {
        _url_matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The '#' wildcard matches only a numeric segment, so for the _ID codes path segment 1 is
        // always digits, for example "42" in routeout/42.
        _url_matcher.addURI("com.belleria.connect.bleprovider", "trackin", TRACKIN);
        _url_matcher.addURI("com.belleria.connect.bleprovider", "trackin/#", TRACKIN_ID);
        _url_matcher.addURI("com.belleria.connect.bleprovider", "routeout", ROUTEOUT);
        _url_matcher.addURI("com.belleria.connect.bleprovider", "routeout/#", ROUTEOUT_ID);
    }

    /**
     * Single writable handle, opened in onCreate and used by every query, insert, delete and
     * update.
     */
    private SQLiteDatabase _db;

    @Override
    public boolean onCreate() {
        _db = new DatabaseHelper(getContext()).getWritableDatabase();
        if (_db == null) {
            Log.w(TAG, "onCreate - null db");
        }
        // Returning false reports to the framework that the provider failed to start.
        return (_db != null);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = _url_matcher.match(uri);
        // In strict mode the builder rejects requested columns that are missing from the
        // projection map below. As a result, a trackin query that asks for error_times fails
        // instead of reaching SQLite.
        qb.setStrict(true);

        HashMap<String, String> projectionMap;
        projectionMap = new HashMap<>();
        // One map serves both tables. The expire and error columns exist only in routeout, so they
        // are listed only for routeout URIs.
        projectionMap.put("_id", "_id");
        projectionMap.put("created_date", "created_date");
        projectionMap.put("modified_date", "modified_date");
        projectionMap.put("device_name", "device_name");
        projectionMap.put("device_address", "device_address");
        projectionMap.put("timestamp", "timestamp");
        projectionMap.put("type", "type");
        projectionMap.put("filepath", "filepath");
        projectionMap.put("size", "size");
        if (match == ROUTEOUT || match == ROUTEOUT_ID) {
            projectionMap.put("expire_date", "expire_date");
            projectionMap.put("error_times", "error_times");
            projectionMap.put("error_date", "error_date");
            projectionMap.put("error_type", "error_type");
        }
        qb.setProjectionMap(projectionMap);

        switch (match) {
            case TRACKIN:
                qb.setTables("trackin");
                // Whole-table queries sort by timestamp when the caller gives no order.
                if (sortOrder == null) {
                    sortOrder = "timestamp";
                }
                break;

            case ROUTEOUT:
                qb.setTables("routeout");
                if (sortOrder == null) {
                    sortOrder = "timestamp";
                }
                break;

            case TRACKIN_ID:
                qb.setTables("trackin");
                // Restricts the query to the id from the path, so trackin/42 adds "_id=42". The
                // caller's selection, if any, is ANDed with it by the builder. The sort order is
                // dropped because at most one row matches.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                sortOrder = null;

                break;

            case ROUTEOUT_ID:
                qb.setTables("routeout");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                sortOrder = null;

                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        Cursor c = qb.query(_db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on the request URI, so the notifyChange
        // calls made by insert, delete and update on that URI reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Whole-table codes map to a "dir" MIME type and single-row codes to an "item" type; an
        // unmatched URI throws, as in the other methods.
        int match = _url_matcher.match(uri);

        switch (match) {
            case TRACKIN:
                return "vnd.android.cursor.dir/vnd.com.belleria.connect.bleprovider.trackin";
            case TRACKIN_ID:
                return "vnd.android.cursor.item/vnd.com.belleria.connect.bleprovider.trackin";
            case ROUTEOUT:
                return "vnd.android.cursor.dir/vnd.com.belleria.connect.bleprovider.routeout";
            case ROUTEOUT_ID:
                return "vnd.android.cursor.item/vnd.com.belleria.connect.bleprovider.routeout";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        long rowID;

        // A null value set is replaced with an empty one. With "_id" as the null-column hack, an
        // empty insert becomes a row whose _id is NULL, which the AUTOINCREMENT key then fills.
        if (values == null) {
            values = new ContentValues();
        }

        Uri _uri = null;

        try {
            _db.beginTransaction();

            int match = _url_matcher.match(uri);
            // Only whole-table URIs are accepted here; an insert on an item URI such as trackin/3
            // falls to the default and throws.
            switch (match) {
                case TRACKIN:
                    rowID = _db.insert("trackin", "_id", values);
                    if (rowID >= 0) {
                        // The returned URI is the table's content URI plus the new row id, for
                        // example row 7 gives a URI ending in /7. The notification goes to the
                        // request URI, not to this new one.
                        _uri = ContentUris.appendId(BleConst.TRACK_IN_CONTENT_URI.buildUpon(),
                                rowID).build();
                        getContext().getContentResolver().notifyChange(uri, null, true);
                    } else {
                        // The insert returns -1 on failure. Throwing skips
                        // setTransactionSuccessful, so the finally block ends the transaction
                        // without committing it.
                        throw new SQLiteException("Failed to insert row into " + uri);
                    }
                    break;

                case ROUTEOUT:
                    rowID = _db.insert("routeout", "_id", values);
                    if (rowID >= 0) {
                        _uri = ContentUris.appendId(BleConst.ROUTE_OUT_CONTENT_URI.buildUpon(),
                                rowID).build();
                        getContext().getContentResolver().notifyChange(uri, null, true);
                    } else {
                        throw new SQLiteException("Failed to insert row into " + uri);
                    }
                    break;

                default:
                    throw new IllegalArgumentException("Unknown URL " + uri);
            }

            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }

        return _uri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int rowsDeleted = 0;

        int match = _url_matcher.match(uri);
        // Only whole-table URIs can be deleted from. No transaction is used here, and a null
        // selection removes every row of the table.
        switch (match) {
            case TRACKIN:
                Log.w(TAG, "provider trackin delete!");
                rowsDeleted = _db.delete("trackin", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null, true);
                break;

            case ROUTEOUT:
                Log.w(TAG, "provider routeout delete!");
                rowsDeleted = _db.delete("routeout", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null, true);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        int rowsUpdated;

        try {
            _db.beginTransaction();

            switch (_url_matcher.match(uri)) {
                case TRACKIN:
                    rowsUpdated = _db.update("trackin", values, selection, selectionArgs);
                    break;
                case TRACKIN_ID:
                    String id = uri.getPathSegments().get(1);
                    // The selection is wrapped in parentheses so that an OR inside it cannot
                    // escape the id filter. For example, routeout/5 with selection "error_times>?"
                    // becomes "_id=5 AND (error_times>?)".
                    rowsUpdated = _db.update("trackin", values, "_id=" + id
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;

                case ROUTEOUT:
                    rowsUpdated = _db.update("routeout", values, selection, selectionArgs);
                    break;

                case ROUTEOUT_ID:
                    String rid = uri.getPathSegments().get(1);
                    rowsUpdated = _db.update("routeout", values, "_id=" + rid
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                    break;

                default:
                    throw new IllegalArgumentException("Unknown URL " + uri);
            }

            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }

        // Runs only after the transaction has ended without an exception, and it notifies even
        // when no row was changed.
        getContext().getContentResolver().notifyChange(uri, null, true);

        return rowsUpdated;
    }

    /**
     * Creates the schema on first open and replaces it on a version change. The class is
     * non-static and only reaches the provider's constants.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String stmt;

            stmt = "CREATE TABLE trackin ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "created_date INTEGER, "
                    + "modified_date INTEGER, "
                    + "device_name STRING, "
                    + "device_address STRING, "
                    + "timestamp INTEGER, "
                    + "type INTEGER, "
                    + "filepath STRING, "
                    + "size INTEGER);";
            db.execSQL(stmt);

            // Same columns as trackin plus the four expire and error columns, each of which
            // defaults to 0 when an insert leaves it out.
            stmt = "CREATE TABLE routeout ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "created_date INTEGER, "
                    + "modified_date INTEGER, "
                    + "device_name STRING, "
                    + "device_address STRING, "
                    + "timestamp INTEGER, "
                    + "type INTEGER, "
                    + "filepath STRING, "
                    + "size INTEGER, "
                    + "expire_date INTEGER DEFAULT '0', "
                    + "error_times INTEGER DEFAULT '0', "
                    + "error_date INTEGER DEFAULT '0', "
                    + "error_type INTEGER DEFAULT '0');";

            db.execSQL(stmt);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");

            // Whatever the old and new versions, both tables are dropped and rebuilt empty, so all
            // existing records are lost.
            db.execSQL("DROP TABLE IF EXISTS trackin");
            db.execSQL("DROP TABLE IF EXISTS routeout");
            onCreate(db);
        }
    }
}
