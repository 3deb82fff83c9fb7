/*
 * Implements a content provider over a SQLite database with two tables, trackout and routein, each
 * reachable through a whole-table URI or a single-row URI ending in a numeric id. The constructor
 * registers the four URI patterns, and onCreate opens the writable database that every later call
 * shares through _db. query, getType, insert, delete and update switch on the matched code and
 * throw IllegalArgumentException for URIs their switch does not handle. Insert and update run
 * inside a transaction, and each successful write notifies observers of the URI it was called
 * with.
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

/**
 * Serves the trackout and routein tables from hostprovider.db under the authority
 * biz.garrivia.sportnetlib.host.
 */
public class HostProvider extends ContentProvider {

    private static final String DATABASE_NAME ="hostprovider.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops both
     * tables and all their rows.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TAG = "HostProvider";

    /**
     * Codes returned by _url_matcher; each _ID code is its table URI plus a numeric last segment.
     */
    private static final int TRACKOUT = 1;
    private static final int TRACKOUT_ID = 2;
    private static final int ROUTEIN = 3;
    private static final int ROUTEIN_ID = 4;

    /**
     * NO_MATCH is what match returns for an unregistered URI, which lands in each switch's default
     * branch.
     */
    private final UriMatcher _url_matcher =new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase _db;

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            // sent_times and sent_date default to 0 when an insert leaves them out; routein has no
            // such columns.
            db.execSQL("CREATE TABLE trackout (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_date INTEGER, modified_date INTEGER, timestamp INTEGER, type INTEGER, filepath STRING, size INTEGER, sent_times INTEGER DEFAULT '0', sent_date INTEGER DEFAULT '0');");
            db.execSQL("CREATE TABLE routein (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_date INTEGER, modified_date INTEGER, timestamp INTEGER, type INTEGER, filepath STRING, size INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG,
                    "Upgrading database from version " + oldVersion + " to " +
                            newVersion + ", which will destroy all old data");
            // Both tables are dropped before onCreate rebuilds them, so an upgrade keeps no rows.
            db.execSQL("DROP TABLE IF EXISTS trackout");
            db.execSQL("DROP TABLE IF EXISTS routein");
            onCreate(db);
        }
    }

    /**
     * Patterns are registered in the constructor, so matching works before onCreate runs; '#'
     * matches one segment of digits, so trackout/7 gives TRACKOUT_ID and trackout/abc matches
     * nothing.
     */
    public HostProvider(){
        _url_matcher.addURI("biz.garrivia.sportnetlib.host", "trackout", TRACKOUT);
        _url_matcher.addURI("biz.garrivia.sportnetlib.host", "trackout/#", TRACKOUT_ID);
        _url_matcher.addURI("biz.garrivia.sportnetlib.host", "routein", ROUTEIN);
        _url_matcher.addURI("biz.garrivia.sportnetlib.host", "routein/#", ROUTEIN_ID);
    }

    @Override
    public boolean onCreate() {
        DatabaseHelper helper = new DatabaseHelper(getContext());
        _db = helper.getWritableDatabase();
        if (_db == null)
            Log.w(TAG, "onCreate - null db");
        // Returning false tells the system that the provider failed to start.
        return _db != null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri url, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // A caller's sortOrder is kept for table URIs, and a null one falls back to timestamp,
        // ascending.
        String final_sort_orderBy = sortOrder;
        switch(_url_matcher.match(url)){
            case TRACKOUT:
                qb.setTables("trackout");
                if (final_sort_orderBy == null)
                    final_sort_orderBy = "timestamp";
                break;
            case TRACKOUT_ID:
                qb.setTables("trackout");
                // Path segment 1 is the id after the table name, so trackout/42 gives _id=42; the
                // '#' pattern ensures it is digits.
                qb.appendWhere("_id=" + url.getPathSegments().get(1));
                // Any caller sort order is dropped for a single-row query, because at most one row
                // can match.
                final_sort_orderBy = null;
                break;
            case ROUTEIN:
                qb.setTables("routein");
                if (final_sort_orderBy == null)
                    final_sort_orderBy = "timestamp";
                break;
            case ROUTEIN_ID:
                qb.setTables("routein");
                qb.appendWhere("_id=" + url.getPathSegments().get(1));
                final_sort_orderBy = null;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL "+ url);
        }

        Cursor c = qb.query(_db, projection, selection, selectionArgs, null, null,
                final_sort_orderBy);
        // Ties the cursor to this URI, so the notifyChange calls in insert, delete and update can
        // tell its observers to requery.
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri url) {
        switch(_url_matcher.match(url)){
            case TRACKOUT:
                return "vnd.android.cursor.dir/vnd.biz.garrivia.sportnetlib.host.trackout";
            case ROUTEIN:
                return "vnd.android.cursor.dir/vnd.biz.garrivia.sportnetlib.host.routein";
            case TRACKOUT_ID:
                return "vnd.android.cursor.item/vnd.biz.garrivia.sportnetlib.host.trackout";
            case ROUTEIN_ID:
                return "vnd.android.cursor.item/vnd.biz.garrivia.sportnetlib.host.routein";
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri url, @Nullable ContentValues initialValues) {
        ContentValues values;
        Uri newUrl;
        // A null values map still inserts a row, with every column at its default.
        if (initialValues != null)
            values = initialValues;
        else
            values = new ContentValues();

        int uriType = _url_matcher.match(url);

        try {
            // endTransaction in finally always runs; without setTransactionSuccessful it rolls
            // back, which is the outcome whenever the switch throws.
            _db.beginTransaction();
            switch (uriType){
                case TRACKOUT:
                    Log.d(TAG, "HostProvider.insertOut");
                    // The "_id" null-column hack lets an empty values map insert NULL into _id,
                    // which then gets a new autoincrement id.
                    long trackOutRowId = _db.insert("trackout", "_id", values);
                    // SQLiteDatabase.insert returns -1 on failure; the thrown exception rolls back
                    // the transaction, so no URI is returned.
                    if (trackOutRowId >= 0) {
                        // The new row's URI is SportNetConsts.HOST_TRACK_OUT_CONTENT_URI with the
                        // row id appended as the last segment, so row 12 ends in /12.
                        newUrl = ContentUris.appendId(SportNetConsts.HOST_TRACK_OUT_CONTENT_URI.buildUpon(), trackOutRowId).build();
                        // The third argument, true, is syncToNetwork in this notifyChange
                        // overload.
                        getContext().getContentResolver().notifyChange(url, null, true);
                    } else
                        throw new SQLiteException("Failed to insert row into " + url);
                    break;
                case ROUTEIN:
                    Log.d(TAG, "HostProvider.insertRouteIn");
                    long routeInRowId = _db.insert("routein", "_id", values);
                    if (routeInRowId >= 0) {
                        newUrl = ContentUris.appendId(SportNetConsts.HOST_ROUTE_IN_CONTENT_URI.buildUpon(), routeInRowId).build();
                        getContext().getContentResolver().notifyChange(url, null, true);
                    } else
                        throw new SQLiteException("Failed to insert row into " + url);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URL " + url);
            }
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }
        // Every branch either assigns newUrl or throws, so it is set whenever this line is
        // reached.
        return newUrl;
    }

    @Override
    public int delete(@NonNull Uri url, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Only table URIs are accepted here, so an id URI throws. A null selection removes every
        // row in the table.
        switch (_url_matcher.match(url)){
            case TRACKOUT:
                Log.w(TAG, "provider outdata delete!");
                int count1 = _db.delete("trackout", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(url, null, true);
                return count1;
            case ROUTEIN:
                Log.w(TAG, "provider routein delete!");
                int count2 = _db.delete("routein", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(url, null, true);
                return count2;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
    }

    @Override
    public int update(@NonNull Uri url, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        int count;
        try{
            _db.beginTransaction();
            switch(_url_matcher.match(url)){
                case TRACKOUT:
                    count = _db.update("trackout", values, selection, selectionArgs);
                    break;
                case TRACKOUT_ID:
                    String segment = url.getPathSegments().get(1);
                    // For trackout/5 with selection "type=?" the where clause becomes _id=5 AND
                    // (type=?); the parentheses stop an OR in the selection from bypassing the id
                    // test.
                    count = _db.update("trackout", values, "_id=" + segment + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")":""),
                            selectionArgs);
                    break;
                case ROUTEIN:
                    count = _db.update("routein", values, selection, selectionArgs);
                    break;
                case ROUTEIN_ID:
                    String segment1 = url.getPathSegments().get(1);
                    count = _db.update("routein", values, "_id=" + segment1 + (!TextUtils.isEmpty(selection) ? " AND (" + selection +")" : ""),
                            selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URL " + url);
            }
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }
        // Observers are notified only after the transaction has ended without an exception,
        // including when count is 0.
        getContext().getContentResolver().notifyChange(url, null, true);
        return count;
    }
}
