/*
 * Stores and reads two kinds of records, track-out and route-in, through the Android
 * ContentResolver at two content URIs. Insert and update stamp millisecond times on the caller's
 * object, turn it into ContentValues with a private helper, and after an insert write the new row
 * id back into the object. Reads build objects from cursor rows with a matching helper that copies
 * only non-null columns. Get, insert, update and list methods catch RuntimeException, log it and
 * return null, false or a possibly empty list; the delete methods let exceptions reach the caller.
 */
package biz.garrivia.sportnetlib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class HostProviderUtilsImpl implements HostProviderUtils {
	/**
	 * Context whose ContentResolver carries every query, insert, update and delete in this class.
	 */
	private final Context _context;
	
	public HostProviderUtilsImpl(Context context) {
		_context = context;
	}
	
	@Override
	public Uri insertTrackOut(HostTrackOut outdata) {
	
		// Both times get the same instant, in milliseconds, so a freshly inserted row has equal
		// created and modified dates.
		long nowTimestamp = System.currentTimeMillis();
		outdata.create_time = nowTimestamp;
		outdata.modified_time = nowTimestamp;
		
		Uri result = null;
		try {
			result = _context.getContentResolver().insert(
					SportNetConsts.HOST_TRACK_OUT_CONTENT_URI, createContentValues(outdata));
			// Writing the generated id back lets a later updateTrackOut target this row; if the
			// insert throws, id is left as it was and null is returned.
			outdata.id = ContentUris.parseId(result);
		} catch (RuntimeException e) {
			Log.e("HostProvider",
					"Caught unexpected exception.", e);
		} 

		return result;
	}

	@Override
	public boolean updateTrackOut(HostTrackOut outdata) {

		// Only modified_time is refreshed; create_time is written as the object carries it, so the
		// stored created date becomes whatever the object holds.
		long nowTimestamp = System.currentTimeMillis();
		outdata.modified_time = nowTimestamp;

		boolean result = false;
		try {
			// True only when exactly one row matched the id; zero matching rows, or a caught
			// exception, give false.
			result = _context
					.getContentResolver()
					.update(SportNetConsts.HOST_TRACK_OUT_CONTENT_URI,
							createContentValues(outdata),
							HostTrackOutColumns._ID + "=" + outdata.id, null) == 1;
		} catch (RuntimeException e) {
			Log.e("HostProvider",
					"Caught unexpected exception.", e);
		}

		return result;
	}

	@Override
	public void deleteTrackOut(long id) {
		// No try block here, so a RuntimeException from the resolver reaches the caller.
		_context.getContentResolver().delete(SportNetConsts.HOST_TRACK_OUT_CONTENT_URI,
				HostTrackOutColumns._ID + "=" + id, null);
	}
	
	@Override
	public void deleteTrackOutBeforeTimestamp(long timestamp) {
		// Inclusive bound: a timestamp of 1000 removes a row stamped 1000, whereas
		// deleteRouteInBeforeTimestamp keeps such a row.
		_context.getContentResolver().delete(SportNetConsts.HOST_TRACK_OUT_CONTENT_URI,
				HostTrackOutColumns.TIMESTAMP + "<="+String.valueOf(timestamp), null);	
	}
	
	@Override
	public HostTrackOut getTrackOut(long outId) {

		String where = HostTrackOutColumns._ID + "="
				+ String.valueOf(outId);

		Cursor cursor = null;
		HostTrackOut result = null;

		try {
			cursor = _context.getContentResolver().query(SportNetConsts.HOST_TRACK_OUT_CONTENT_URI, null, where, null, null);

			// Only the first matching row is read; no row or a failed query leaves the result
			// null.
			if (cursor != null && cursor.moveToNext()) {
				result = createHostTrackOut(cursor);
			}
		} catch (RuntimeException e) {
			Log.w("HostProvider", "Caught unexpected exception.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public ArrayList<HostTrackOut> getTrackOutByTime(long time) {

		ArrayList<HostTrackOut> result = new ArrayList<HostTrackOut>();
		
		Cursor cursor = null;
		
		String where = null;
		// A time of 0 or less leaves the filter null so every row is returned; otherwise the bound
		// is strict, so time 500 excludes a row stamped 500.
		if (time > 0) {
			where = HostTrackOutColumns.TIMESTAMP + ">" +String.valueOf(time);
		}		
				
		try {
			cursor = _context.getContentResolver().query(SportNetConsts.HOST_TRACK_OUT_CONTENT_URI, null, where,
					null, HostTrackOutColumns.TIMESTAMP+" ASC");

			if (cursor == null) {
				Log.w("HostProvider", "Can not get a outdata's cursor.");
			} else {
				// Errors while reading rows are caught here, so rows already added before the
				// failure are still returned.
				try {
					if (cursor.moveToFirst()) {
						do {
							HostTrackOut trackOut = createHostTrackOut(cursor);
							// Rows whose id is 0 or less are left out of the list.
							if (trackOut != null && trackOut.id > 0) {
								result.add(trackOut);
							}
						} while (cursor.moveToNext());
					}
				} catch (RuntimeException e) {
					Log.w("HostProvider", "Caught unexpected exeption.", e);
				} finally {
					cursor.close();
				}
			}

		} catch (RuntimeException e) {
			Log.w("HostProvider", "Caught unexpected exception.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * _ID is put only when id > 0, so an object with id 0 lets the table's AUTOINCREMENT key pick
	 * the id on insert; the sent count and sent date are always written.
	 */
	private static ContentValues createContentValues(HostTrackOut trackOut) {

		ContentValues values = new ContentValues();

		if (trackOut.id > 0) {
			values.put(HostTrackOutColumns._ID, trackOut.id);
		}

		values.put(HostTrackOutColumns.CREATED_DATE, trackOut.create_time);
		values.put(HostTrackOutColumns.MODIFIED_DATE, trackOut.modified_time);
		values.put(HostTrackOutColumns.TIMESTAMP, trackOut.timestamp);
		values.put(HostTrackOutColumns.TYPE, trackOut.type);
		values.put(HostTrackOutColumns.FILEPATH, trackOut.filepath);
		values.put(HostTrackOutColumns.SIZE, trackOut.size);
		values.put(HostTrackOutColumns.SENTTIMES, trackOut.senttimes);
		values.put(HostTrackOutColumns.SENT_DATE, trackOut.sent_date);
		return values;
	}

	/**
	 * Callers query with a null projection, so every column is present; getColumnIndexOrThrow
	 * throws if one is not. Columns holding NULL keep the constructor defaults, such as 0 or an
	 * empty path.
	 */
	private static HostTrackOut createHostTrackOut(Cursor cursor) {

		int idIndex = cursor.getColumnIndexOrThrow(HostTrackOutColumns._ID);
		int createdIndex = cursor.getColumnIndexOrThrow(HostTrackOutColumns.CREATED_DATE);
		int modifiedIndex = cursor.getColumnIndexOrThrow(HostTrackOutColumns.MODIFIED_DATE);
		int timestampIndex = cursor.getColumnIndexOrThrow(HostTrackOutColumns.TIMESTAMP);
		int typeIndex = cursor.getColumnIndexOrThrow(HostTrackOutColumns.TYPE);
		int filepathIndex = cursor.getColumnIndexOrThrow(HostTrackOutColumns.FILEPATH);
		int sizeIndex = cursor.getColumnIndexOrThrow(HostTrackOutColumns.SIZE);
		int senttimesIndex = cursor.getColumnIndexOrThrow(HostTrackOutColumns.SENTTIMES);
		int sentdateIndex = cursor.getColumnIndexOrThrow(HostTrackOutColumns.SENT_DATE);
		
		HostTrackOut trackOut = new HostTrackOut();

		if (!cursor.isNull(idIndex)) {
			trackOut.id = cursor.getLong(idIndex);
		}

		if (!cursor.isNull(createdIndex)) {
			trackOut.create_time = cursor.getLong(createdIndex);
		}

		if (!cursor.isNull(modifiedIndex)) {
			trackOut.modified_time = cursor.getLong(modifiedIndex);
		}

		if (!cursor.isNull(timestampIndex)) {
			trackOut.timestamp = cursor.getLong(timestampIndex);
		}

		if (!cursor.isNull(typeIndex)) {
			trackOut.type = cursor.getInt(typeIndex);
		}

		if (!cursor.isNull(filepathIndex)) {
			trackOut.filepath = cursor.getString(filepathIndex);
		}

		if (!cursor.isNull(sizeIndex)) {
			trackOut.size = cursor.getInt(sizeIndex);
		}
		
		if (!cursor.isNull(senttimesIndex)) {
			trackOut.senttimes = cursor.getInt(senttimesIndex);
		}
		
		if (!cursor.isNull(sentdateIndex)) {
			trackOut.sent_date = cursor.getLong(sentdateIndex);
		}

		return trackOut;
	}

	@Override
	public Uri insertRouteIn(HostRouteIn inroute) {
		// Same timing and id write-back as insertTrackOut, against the route-in URI.
		long nowTimestamp = System.currentTimeMillis();
		inroute.create_time = nowTimestamp;
		inroute.modified_time = nowTimestamp;
		
		Uri result = null;
		try {
			result = _context.getContentResolver().insert(
					SportNetConsts.HOST_ROUTE_IN_CONTENT_URI, createContentValues(inroute));
			inroute.id = ContentUris.parseId(result);
		} catch (RuntimeException e) {
			Log.e("HostProvider",
					"Caught unexpected exception.", e);
		}
		
		return result;
	}

	@Override
	public boolean updateRouteIn(HostRouteIn inroute) {
		long nowTimestamp = System.currentTimeMillis();
		// As with track-out, only modified_time changes, and true means exactly one row updated.
		inroute.modified_time = nowTimestamp;

		boolean result = false;
		try {
			result = _context
					.getContentResolver()
					.update(SportNetConsts.HOST_ROUTE_IN_CONTENT_URI,
							createContentValues(inroute),
							HostRouteInColumns._ID + "=" + inroute.id, null) == 1;
		} catch (RuntimeException e) {
			Log.e("HostProvider",
					"Caught unexpected exception.", e);
		}

		return result;
	}

	@Override
	public void deleteRouteIn(long id) {
		// Like deleteTrackOut, exceptions from the resolver are not caught.
		_context.getContentResolver().delete(SportNetConsts.HOST_ROUTE_IN_CONTENT_URI,
				HostRouteInColumns._ID + "=" + id, null);	
	}
	
	@Override
	public void deleteRouteInBeforeTimestamp(long timestamp) {
		// Strict bound: rows stamped exactly at timestamp are kept.
		_context.getContentResolver().delete(SportNetConsts.HOST_ROUTE_IN_CONTENT_URI,
				HostRouteInColumns.TIMESTAMP + "<"+String.valueOf(timestamp), null);				
	}

	@Override
	public HostRouteIn getRouteIn(long id) {
		String where = HostRouteInColumns._ID + "="
				+ String.valueOf(id);

		Cursor cursor = null;
		HostRouteIn result = null;

		try {
			cursor = _context.getContentResolver().query(SportNetConsts.HOST_ROUTE_IN_CONTENT_URI, null, where, null, null);

			// First matching row only; null when nothing matches or the query fails.
			if (cursor != null && cursor.moveToNext()) {
				result = createInRoute(cursor);
			}
		} catch (RuntimeException e) {
			Log.w("HostProvider", "Caught unexpected exception.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public ArrayList<HostRouteIn> getRouteInByTime(long time) {

		ArrayList<HostRouteIn> result = new ArrayList<HostRouteIn>();
		
		Cursor cursor = null;
		
		String where = null;
		// Unlike getTrackOutByTime this bound is inclusive, so time 500 keeps a row stamped 500;
		// time 0 or less returns every row.
		if (time > 0) {
			where = HostRouteInColumns.TIMESTAMP + ">=" +String.valueOf(time);
		}		
				
		try {
			cursor = _context.getContentResolver().query(SportNetConsts.HOST_ROUTE_IN_CONTENT_URI, 
					null, where, null, null);
			if (cursor == null) {
				Log.w("HostProvider", "Can not get a inroute's cursor.");
			} else {
				try {
					// No sort order is passed, so the cursor's own order applies; walking from
					// last to first reverses it, e.g. cursor rows A, B, C give the list C, B, A.
					if (cursor.moveToLast()) {
						do {
							HostRouteIn inroute = createInRoute(cursor);
							if (inroute != null && inroute.id > 0) {
								result.add(inroute);
							}
						} while (cursor.moveToPrevious());
					}
				} catch (RuntimeException e) {
					Log.w("HostProvider", "Caught unexpected exeption.", e);
				} finally {
					cursor.close();
				}
			}

		} catch (RuntimeException e) {
			Log.w("HostProvider", "Caught unexpected exception.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Same as the track-out helper but without sent count or sent date, which the route-in table
	 * lacks.
	 */
	private static ContentValues createContentValues(HostRouteIn inroute) {

		ContentValues values = new ContentValues();

		if (inroute.id > 0) {
			values.put(HostRouteInColumns._ID, inroute.id);
		}

		values.put(HostRouteInColumns.CREATED_DATE, inroute.create_time);
		values.put(HostRouteInColumns.MODIFIED_DATE, inroute.modified_time);
		values.put(HostRouteInColumns.TIMESTAMP, inroute.timestamp);
		values.put(HostRouteInColumns.TYPE, inroute.type);
		values.put(HostRouteInColumns.FILEPATH, inroute.filepath);
		values.put(HostRouteInColumns.SIZE, inroute.size);
		return values;
	}

	/**
	 * Copies only non-null columns, so NULL values keep the HostRouteIn defaults.
	 */
	private static HostRouteIn createInRoute(Cursor cursor) {

		int idIndex = cursor.getColumnIndexOrThrow(HostRouteInColumns._ID);
		int createdIndex = cursor.getColumnIndexOrThrow(HostRouteInColumns.CREATED_DATE);
		int modifiedIndex = cursor.getColumnIndexOrThrow(HostRouteInColumns.MODIFIED_DATE);
		int timestampIndex = cursor.getColumnIndexOrThrow(HostRouteInColumns.TIMESTAMP);
		int typeIndex = cursor.getColumnIndexOrThrow(HostRouteInColumns.TYPE);
		int filepathIndex = cursor.getColumnIndexOrThrow(HostRouteInColumns.FILEPATH);
		int sizeIndex = cursor.getColumnIndexOrThrow(HostRouteInColumns.SIZE);
		
		HostRouteIn inroute = new HostRouteIn();

		if (!cursor.isNull(idIndex)) {
			inroute.id = cursor.getLong(idIndex);
		}

		if (!cursor.isNull(createdIndex)) {
			inroute.create_time = cursor.getLong(createdIndex);
		}

		if (!cursor.isNull(modifiedIndex)) {
			inroute.modified_time = cursor.getLong(modifiedIndex);
		}

		if (!cursor.isNull(timestampIndex)) {
			inroute.timestamp = cursor.getLong(timestampIndex);
		}

		if (!cursor.isNull(typeIndex)) {
			inroute.type = cursor.getInt(typeIndex);
		}

		if (!cursor.isNull(filepathIndex)) {
			inroute.filepath = cursor.getString(filepathIndex);
		}

		if (!cursor.isNull(sizeIndex)) {
			inroute.size = cursor.getInt(sizeIndex);
		}
		return inroute;
	}	
}
