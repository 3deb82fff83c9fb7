/*
 * Stores and reads two kinds of records, TrackIn and RouteOut, through the Android content
 * resolver at the two content URIs defined in BleConst. Insert and update first stamp the record's
 * times, then flatten it into ContentValues with a private writer and send it to the provider.
 * Queries turn each cursor row back into a new object through a matching private reader, so the
 * writer and reader for a type must agree on column names. RouteOut carries four extra
 * error-related columns and has its own ordering when listed. Apart from the two delete methods,
 * every public method catches runtime exceptions, logs them and returns null, false or the list
 * built so far instead of throwing.
 */
package com.belleria.connect.device.ble.client;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class BLEProviderUtilsImpl implements BLEProviderUtils {

    /**
     * Context whose content resolver serves every call; it is kept for the whole life of this
     * object.
     */
    private final Context ctx;

    public BLEProviderUtilsImpl(Context ctx) {
        this.ctx = ctx;
    }

    // TrackIn
    @Override
    public Uri insertTrackIn(TrackIn track) {
        // Creation and modification times get the same clock value, so a freshly inserted row
        // starts with equal stamps.
        track.create_time = System.currentTimeMillis();
        track.modified_time = track.create_time;
        Uri uri = null;
        try {
            uri = ctx.getContentResolver().insert(BleConst.TRACK_IN_CONTENT_URI, createContentValues(track));
            // The provider's new row id is parsed from the last path segment of the returned URI
            // and written back into track.id, so a later updateTrackIn targets that row. If this
            // throws, the error is logged, track.id keeps its old value and the URI obtained so
            // far, possibly null, is returned.
            track.id = ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            Log.e("BLEProvider", "Caught unexpected exception.", e);
        }
        return uri;
    }

    @Override
    public boolean updateTrackIn(TrackIn track) {
        // Only modified_time is refreshed; the create_time already held by the object is written
        // back unchanged.
        track.modified_time = System.currentTimeMillis();
        try {
            // The row is chosen by concatenating the id into the selection. The result is true
            // only when the provider reports exactly one changed row, so an unknown id (0 rows)
            // gives false.
            return ctx.getContentResolver().update(BleConst.TRACK_IN_CONTENT_URI, createContentValues(track), "_id=" + track.id, null) == 1;
        } catch (RuntimeException e) {
            Log.e("BLEProvider", "Caught unexpected exception.", e);
            return false;
        }
    }

    @Override
    public void deleteTrackIn(long id) {
        // Unlike the other methods this has no try/catch, so a provider exception reaches the
        // caller; the deleted-row count is ignored.
        ctx.getContentResolver().delete(BleConst.TRACK_IN_CONTENT_URI, "_id=" + id, null);
    }

    @Override
    public TrackIn getTrackIn(long id) {
        // Only the first matching row is read. The result is null when the cursor is null or empty
        // or the query throws, and the cursor is closed in finally on every path.
        String selection = "_id=" + String.valueOf(id);
        Cursor cursor = null;
        TrackIn trackIn = null;
        try {
            cursor = ctx.getContentResolver().query(BleConst.TRACK_IN_CONTENT_URI, null, selection, null, null);
            // A new cursor sits before the first row, so moveToNext lands on row one.
            if (cursor != null && cursor.moveToNext()) {
                trackIn = createInData(cursor);
            }
        } catch (RuntimeException e) {
            Log.w("BLEProvider", "Caught unexpected exception.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return trackIn;
    }

    @Override
    public ArrayList<TrackIn> getTrackInByTime(long date) {
        ArrayList<TrackIn> trackInArry = new ArrayList<TrackIn>();
        // Keeps rows whose timestamp is at or after date, inclusive. No sort order is passed, so
        // the provider's default order applies.
        String selection = "timestamp>=" + String.valueOf(date);
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(BleConst.TRACK_IN_CONTENT_URI, null, selection, null, null);
            if (cursor != null) {
                try {
                    // Walking from the last row back to the first reverses the cursor order:
                    // cursor rows A, B, C become the list [C, B, A].
                    for (boolean hasItem = cursor.moveToLast(); hasItem; hasItem = cursor.moveToPrevious()) {
                        TrackIn track = createInData(cursor);
                        // Rows the reader could not build (null) and rows without a positive id
                        // are skipped instead of aborting the list.
                        if (track != null && track.id > 0) {
                            trackInArry.add(track);
                            long id = track.id;
                        }
                    }
                } catch (RuntimeException e) {
                    // A failure part-way through keeps the records already added; the caller gets
                    // a shorter list, not an error.
                    Log.w("BLEProvider", "Caught unexpected exeption.", e);
                } finally {
                    cursor.close();
                }
            } else {
                Log.w("BLEProvider", "Can not get a favorite's cursor.");
            }
        } catch (RuntimeException e) {
            Log.w("BLEProvider", "Caught unexpected exception.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return trackInArry;
    }

    /**
     * _id is put only for a positive id, so inserting a new object with id 0 lets the provider
     * assign the key, while an update rewrites _id with its existing value. These column names
     * must match the ones read in createInData.
     */
    private static ContentValues createContentValues(TrackIn track) {
        ContentValues values = new ContentValues();
        if (track.id > 0) {
            values.put("_id", track.id);
        }
        values.put("created_date", track.create_time);
        values.put("modified_date", track.modified_time);
        values.put("device_name", track.device_name);
        values.put("device_address", track.device_address);
        values.put("timestamp", track.timestamp);
        values.put("type", track.type);
        values.put("filepath", track.filepath);
        values.put("size", track.size);
        return values;
    }

    /**
     * All nine column indexes are looked up before any object is made. If any column is missing,
     * getColumnIndexOrThrow throws IllegalArgumentException, the trace is printed and null is
     * returned, which the list query skips.
     */
    private static TrackIn createInData(Cursor cursor) {
        TrackIn trackIn = null;
        try {
            int index_ROWID = cursor.getColumnIndexOrThrow("_id");
            int index_CREATE_TIME = cursor.getColumnIndexOrThrow("created_date");
            int index_MODIFIED_TIME = cursor.getColumnIndexOrThrow("modified_date");
            int index_NAME = cursor.getColumnIndexOrThrow("device_name");
            int index_ADDRESS = cursor.getColumnIndexOrThrow("device_address");
            int index_TIMESTAMP = cursor.getColumnIndexOrThrow("timestamp");
            int index_TYPE = cursor.getColumnIndexOrThrow("type");
            int index_FILEPATH = cursor.getColumnIndexOrThrow("filepath");
            int index_SIZE = cursor.getColumnIndexOrThrow("size");

            trackIn = new TrackIn();
            // A null column leaves that field at whatever a new TrackIn() holds, so a stored null
            // cannot be told apart from the field's default.
            if (!cursor.isNull(index_ROWID)) {
                trackIn.id = cursor.getLong(index_ROWID);
            }
            if (!cursor.isNull(index_CREATE_TIME)) {
                trackIn.create_time = cursor.getLong(index_CREATE_TIME);
            }
            if (!cursor.isNull(index_MODIFIED_TIME)) {
                trackIn.modified_time = cursor.getLong(index_MODIFIED_TIME);
            }
            if (!cursor.isNull(index_NAME)) {
                trackIn.device_name = cursor.getString(index_NAME);
            }
            if (!cursor.isNull(index_ADDRESS)) {
                trackIn.device_address = cursor.getString(index_ADDRESS);
            }
            if (!cursor.isNull(index_TIMESTAMP)) {
                trackIn.timestamp = cursor.getLong(index_TIMESTAMP);
            }
            if (!cursor.isNull(index_TYPE)) {
                trackIn.type = cursor.getInt(index_TYPE);
            }
            if (!cursor.isNull(index_FILEPATH)) {
                trackIn.filepath = cursor.getString(index_FILEPATH);
            }
            if (!cursor.isNull(index_SIZE)) {
                // size is read as an int, so a stored value beyond the int range would not come
                // back intact.
                trackIn.size = cursor.getInt(index_SIZE);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return trackIn;
    }

    // RouteOut
    @Override
    public Uri insertRouteOut(RouteOut routeOut) {
        // Same stamping and id write-back as insertTrackIn, against the routeout URI.
        routeOut.create_time = System.currentTimeMillis();
        routeOut.modified_time = routeOut.create_time;
        Uri uri = null;
        try {
            uri = ctx.getContentResolver().insert(BleConst.ROUTE_OUT_CONTENT_URI, createContentValues(routeOut));
            routeOut.id = ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            Log.e("BLEProvider", "Caught unexpected exception.", e);
        }
        return uri;
    }

    @Override
    public boolean updateRouteOut(RouteOut routeOut) {
        // Only modified_time changes; success again means exactly one row updated.
        routeOut.modified_time = System.currentTimeMillis();
        try {
            return ctx.getContentResolver().update(BleConst.ROUTE_OUT_CONTENT_URI, createContentValues(routeOut), "_id=" + routeOut.id, null) == 1;
        } catch (RuntimeException e) {
            Log.e("BLEProvider", "Caught unexpected exception.", e);
            return false;
        }
    }

    @Override
    public void deleteRouteOut(long id) {
        // Exceptions from the provider propagate, as in deleteTrackIn.
        ctx.getContentResolver().delete(BleConst.ROUTE_OUT_CONTENT_URI, "_id=" + id, null);
    }

    @Override
    public RouteOut getRouteOut(long id) {
        // Returns the first row with this id, or null on no row, null cursor or a caught
        // exception.
        String selection = "_id=" + String.valueOf(id);
        Cursor cursor = null;
        RouteOut RouteOut = null;
        try {
            cursor = ctx.getContentResolver().query(BleConst.ROUTE_OUT_CONTENT_URI, null, selection, null, null);
            if (cursor != null && cursor.moveToNext()) {
                RouteOut = createOutData(cursor);
            }
        } catch (RuntimeException e) {
            Log.w("BLEProvider", "Caught unexpected exception.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return RouteOut;
    }

    @Override
    public ArrayList<RouteOut> getRouteOutByTime(long date) {
        ArrayList<RouteOut> RouteOutArry = new ArrayList<RouteOut>();
        String selection = null;
        // A date of 0 or less leaves the selection null, so every row is returned; unlike
        // getTrackInByTime, there is a way to ask for all rows here.
        if (date > 0) {
            selection = "timestamp>=" + String.valueOf(date);
        }
        Cursor cursor = null;
        try {
            // Rows are sorted by error_date, then size, then timestamp, all ascending. For
            // example, two rows with equal error_date and sizes 10 and 5 come back with the size-5
            // row first.
            cursor = ctx.getContentResolver().query(BleConst.ROUTE_OUT_CONTENT_URI, null, selection, null, "" +
                    "error_date ASC, "
                    + "size ASC, "
                    + "timestamp ASC");
            if (cursor != null) {
                try {
                    // Forward iteration keeps the provider's sort order in the list, unlike the
                    // reversed TrackIn listing.
                    for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                        RouteOut routeOut = createOutData(cursor);
                        if (routeOut != null && routeOut.id > 0) {
                            RouteOutArry.add(routeOut);
                            long id = routeOut.id;
                        }
                    }
                } catch (RuntimeException e) {
                    Log.w("BLEProvider", "Caught unexpected exeption.", e);
                } finally {
                    cursor.close();
                }
            } else {
                Log.w("BLEProvider", "Can not get a favorite's cursor.");
            }
        } catch (RuntimeException e) {
            Log.w("BLEProvider", "Caught unexpected exception.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return RouteOutArry;
    }

    private static ContentValues createContentValues(RouteOut routeOut) {
        ContentValues values = new ContentValues();
        if (routeOut.id > 0) {
            values.put("_id", routeOut.id);
        }
        values.put("created_date", routeOut.create_time);
        values.put("modified_date", routeOut.modified_time);
        values.put("device_name", routeOut.device_name);
        values.put("device_address", routeOut.device_address);
        values.put("timestamp", routeOut.timestamp);
        values.put("type", routeOut.type);
        values.put("filepath", routeOut.filepath);
        values.put("size", routeOut.size);

        // error
        values.put("expire_date", routeOut.expire_date);
        values.put("error_times", routeOut.error_times);
        values.put("error_date", routeOut.error_date);
        values.put("error_type", routeOut.error_type);
        return values;
    }

    /**
     * Works like createInData, but needs thirteen columns; if any one is missing, null is
     * returned.
     */
    private static RouteOut createOutData(Cursor cursor) {
        RouteOut RouteOut = null;
        try {
            int index_ROWID = cursor.getColumnIndexOrThrow("_id");
            int index_CREATE_TIME = cursor.getColumnIndexOrThrow("created_date");
            int index_MODIFIED_TIME = cursor.getColumnIndexOrThrow("modified_date");
            int index_NAME = cursor.getColumnIndexOrThrow("device_name");
            int index_ADDRESS = cursor.getColumnIndexOrThrow("device_address");
            int index_TIMESTAMP = cursor.getColumnIndexOrThrow("timestamp");
            int index_TYPE = cursor.getColumnIndexOrThrow("type");
            int index_FILEPATH = cursor.getColumnIndexOrThrow("filepath");
            int index_SIZE = cursor.getColumnIndexOrThrow("size");

            int index_EXPIREDATE = cursor.getColumnIndexOrThrow("expire_date");
            int index_ERROR_TIMES = cursor.getColumnIndexOrThrow("error_times");
            int index_ERROR_DATE = cursor.getColumnIndexOrThrow("error_date");
            int index_ERROR_TYPE = cursor.getColumnIndexOrThrow("error_type");

            RouteOut = new RouteOut();
            if (!cursor.isNull(index_ROWID)) {
                RouteOut.id = cursor.getLong(index_ROWID);
            }
            if (!cursor.isNull(index_CREATE_TIME)) {
                RouteOut.create_time = cursor.getLong(index_CREATE_TIME);
            }
            if (!cursor.isNull(index_MODIFIED_TIME)) {
                RouteOut.modified_time = cursor.getLong(index_MODIFIED_TIME);
            }
            if (!cursor.isNull(index_NAME)) {
                RouteOut.device_name = cursor.getString(index_NAME);
            }
            if (!cursor.isNull(index_ADDRESS)) {
                RouteOut.device_address = cursor.getString(index_ADDRESS);
            }
            if (!cursor.isNull(index_TIMESTAMP)) {
                RouteOut.timestamp = cursor.getLong(index_TIMESTAMP);
            }
            if (!cursor.isNull(index_TYPE)) {
                RouteOut.type = cursor.getInt(index_TYPE);
            }
            if (!cursor.isNull(index_FILEPATH)) {
                RouteOut.filepath = cursor.getString(index_FILEPATH);
            }
            if (!cursor.isNull(index_SIZE)) {
                RouteOut.size = cursor.getInt(index_SIZE);
            }
            if (!cursor.isNull(index_EXPIREDATE)) {
                RouteOut.expire_date = cursor.getLong(index_EXPIREDATE);
            }
            if (!cursor.isNull(index_ERROR_TIMES)) {
                RouteOut.error_times = cursor.getInt(index_ERROR_TIMES);
            }
            if (!cursor.isNull(index_ERROR_DATE)) {
                RouteOut.error_date = cursor.getLong(index_ERROR_DATE);
            }
            if (!cursor.isNull(index_ERROR_TYPE)) {
                RouteOut.error_type = cursor.getInt(index_ERROR_TYPE);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return RouteOut;
    }
}
