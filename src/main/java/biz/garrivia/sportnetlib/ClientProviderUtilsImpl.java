/*
 * Maps ClientTrackIn and ClientRouteOut objects to rows of two content-provider tables and back,
 * through the Context's ContentResolver. Each record type has insert, update, delete, single-row
 * get and time-filtered list methods. Writes go through a createContentValues overload, and reads
 * go through createInData or createOutData, which turn the current cursor row into a new object.
 * Insert and update stamp the object's times in milliseconds before writing, and insert stores the
 * new row id back into the object so that later update and delete calls find the row by that id.
 * Most failures are logged and turned into null, false or an empty list rather than thrown.
 */
package biz.garrivia.sportnetlib;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class ClientProviderUtilsImpl implements ClientProviderUtils
{
	private static final String TAG = "ClientProvider";
	
	/**
	 * Source of the ContentResolver; every call fetches the resolver from it again rather than
	 * keeping one.
	 */
	private final Context _context;
	
	public ClientProviderUtilsImpl(Context context)
	{
		_context = context;
	}
	
	/**
	 * Stamps create_time and modified_time with one clock value, inserts, then writes the id
	 * parsed from the returned Uri back into clientTrackIn. If the provider throws, or returns a
	 * Uri that parseId cannot read (a null Uri included), the exception is logged and the id keeps
	 * its old value. The Uri is returned as far as it was obtained, so it is null when the insert
	 * itself failed.
	 */
	@Override
	public Uri insertTrackIn(ClientTrackIn clientTrackIn)
	{
		Uri returnUri = null;
		
		clientTrackIn.create_time = System.currentTimeMillis();
		clientTrackIn.modified_time = clientTrackIn.create_time;
		
		try
		{
			returnUri = _context.getContentResolver().insert(SportNetConsts.CLIENT_TRACK_IN_CONTENT_URI, createContentValues(clientTrackIn));
			clientTrackIn.id = ContentUris.parseId(returnUri);
		}
		catch (RuntimeException exception)
		{
			Log.e(TAG, "Caught unexpected exception.", exception);
		}
		
		return returnUri;
	}
	
	/**
	 * Refreshes only modified_time; create_time is written as the object holds it, so use an
	 * object that went through insertTrackIn or came from getTrackIn to keep the stored value.
	 * Returns true only when the provider reports exactly one changed row, so 0 rows (unknown id)
	 * or a caught exception both give false.
	 */
	@Override
	public boolean updateTrackIn(ClientTrackIn clientTrackIn)
	{
		
		boolean result = false;
		clientTrackIn.modified_time = System.currentTimeMillis();
		try
		{
			if ((_context.getContentResolver().update(SportNetConsts.CLIENT_TRACK_IN_CONTENT_URI, createContentValues(clientTrackIn), "_id=" + clientTrackIn.id, null) == 1))
			{
				result = true;
			}
		}
		catch (RuntimeException exception)
		{
			Log.e(TAG, "Caught unexpected exception.", exception);
		}
		
		return result;
	}
	
	/**
	 * Removes the row whose _id equals id. The deleted-row count is not returned, and provider
	 * exceptions are not caught here, so they reach the caller.
	 */
	@Override
	public void deleteTrackIn(long id)
	{
		_context.getContentResolver().delete(SportNetConsts.CLIENT_TRACK_IN_CONTENT_URI, "_id=" + id, null);
	}
	
	/**
	 * Queries by _id and builds an object from the first row only. Returns null when the cursor is
	 * null or empty, when a column is missing, or when the query throws.
	 */
	@Override
	public ClientTrackIn getTrackIn(long id)
	{
		String where = "_id=" + String.valueOf(id);
		
		ClientTrackIn clientTrackIn = null;
		Cursor cursor = null;
		try
		{
			cursor = _context.getContentResolver().query(SportNetConsts.CLIENT_TRACK_IN_CONTENT_URI, null, where, null, null);
			if ((cursor != null) && (cursor.moveToNext()))
			{
				clientTrackIn = createInData(cursor);
			}
		}
		catch (RuntimeException exception)
		{
			Log.w(TAG, "Caught unexpected exception.", exception);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return clientTrackIn;
	}
	
	@Override
	public ArrayList<ClientTrackIn> getTrackInByTime(long time)
	{
		ArrayList<ClientTrackIn> trackInArray = new ArrayList<ClientTrackIn>();
		
		// There is no branch for a non-positive time as in getRouteOutByTime, so the filter is
		// applied in every case; a time of 0 keeps only rows whose timestamp is 0 or more.
		String where = "timestamp>=" + String.valueOf(time);
		
		Cursor cursor = null;
		try
		{
			// No sort order is passed, so rows arrive in the provider's default order.
			cursor = _context.getContentResolver().query(SportNetConsts.CLIENT_TRACK_IN_CONTENT_URI, null, where, null, null);
			if (cursor != null)
			{
				try
				{
					// Walk from the last row backwards
					if (cursor.moveToLast())
					{
						// The list ends up in reverse cursor order: for cursor rows A, B, C it
						// holds C, B, A.
						do
						{
							ClientTrackIn trackIn = createInData(cursor);
							// Rows that failed to map (null) or carry no positive id are skipped.
							if (trackIn != null)
							{
								if (trackIn.id > 0)
								{
									trackInArray.add(trackIn);
								}
							}
						}
						while (cursor.moveToPrevious());
					}
				}
				catch (RuntimeException e)
				{
					Log.w(TAG, "Caught unexpected exeption.", e);
				}
				finally
				{
					cursor.close();
				}
			}
			else
			{
				Log.w(TAG, "Can not get a favorite's cursor.");
			}
		}
		catch (RuntimeException exception)
		{
			Log.w(TAG, "Caught unexpected exception.", exception);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		// Never null: with a null cursor or a caught exception it holds whatever rows were added
		// before, possibly none.
		return trackInArray;
	}
	
	/**
	 * Create a {@link ContentValues} instance for the given {@link ClientTrackIn} value.
	 * 
	 * @param in
	 *            The value to store values for.
	 * @return The constructed values to store into the content provider.
	 */
	private static ContentValues createContentValues(ClientTrackIn in)
	{
		ContentValues values = new ContentValues();
		// _id is sent only for a positive id, so a new object (id 0) leaves the key to the
		// provider, while an existing object writes its own id back.
		if (in.id > 0)
		{
			values.put("_id", in.id);
		}
		values.put("created_date", in.create_time);
		values.put("modified_date", in.modified_time);
		values.put("device_name", in.device_name);
		values.put("device_address", in.device_address);
		values.put("timestamp", in.timestamp);
		values.put("type", in.type);
		values.put("filepath", in.filepath);
		values.put("size", in.size);
		return values;
	}
	
	/**
	 * All column indexes are looked up before the object is created. A missing column therefore
	 * makes getColumnIndexOrThrow throw IllegalArgumentException, and the method returns null
	 * instead of a half-filled object. A SQL NULL in a column leaves that field at its
	 * ClientTrackIn default of 0 or the empty string.
	 */
	private static ClientTrackIn createInData(Cursor cursor)
	{
		ClientTrackIn in = null;
		try
		{
			final int columnID = cursor.getColumnIndexOrThrow("_id");
			final int columnCREATED_DATE = cursor.getColumnIndexOrThrow("created_date");
			final int columnMODIFIED_DATE = cursor.getColumnIndexOrThrow("modified_date");
			final int columnDEVICE_NAME = cursor.getColumnIndexOrThrow("device_name");
			final int columnDEVICE_ADDRESS = cursor.getColumnIndexOrThrow("device_address");
			final int columnTIMESTAMP = cursor.getColumnIndexOrThrow("timestamp");
			final int columnTYPE = cursor.getColumnIndexOrThrow("type");
			final int columnFILEPATH = cursor.getColumnIndexOrThrow("filepath");
			final int columnSIZE = cursor.getColumnIndexOrThrow("size");
			
			in = new ClientTrackIn();
			
			if (!cursor.isNull(columnID))
			{
				in.id = cursor.getLong(columnID);
			}
			if (!cursor.isNull(columnCREATED_DATE))
			{
				in.create_time = cursor.getLong(columnCREATED_DATE);
			}
			if (!cursor.isNull(columnMODIFIED_DATE))
			{
				in.modified_time = cursor.getLong(columnMODIFIED_DATE);
			}
			if (!cursor.isNull(columnDEVICE_NAME))
			{
				in.device_name = cursor.getString(columnDEVICE_NAME);
			}
			if (!cursor.isNull(columnDEVICE_ADDRESS))
			{
				in.device_address = cursor.getString(columnDEVICE_ADDRESS);
			}
			if (!cursor.isNull(columnTIMESTAMP))
			{
				in.timestamp = cursor.getLong(columnTIMESTAMP);
			}
			if (!cursor.isNull(columnTYPE))
			{
				in.type = cursor.getInt(columnTYPE);
			}
			if (!cursor.isNull(columnFILEPATH))
			{
				in.filepath = cursor.getString(columnFILEPATH);
			}
			if (!cursor.isNull(columnSIZE))
			{
				in.size = cursor.getInt(columnSIZE);
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		
		return in;
	}
	
	/**
	 * Same flow as insertTrackIn but against the route-out URI, including the id write-back and
	 * the null result when the insert fails.
	 */
	@Override
	public Uri insertRouteOut(ClientRouteOut clientRouteOut)
	{
		Uri returnUri = null;
		
		clientRouteOut.create_time = System.currentTimeMillis();
		clientRouteOut.modified_time = clientRouteOut.create_time;
		
		try
		{
			returnUri = _context.getContentResolver().insert(SportNetConsts.CLIENT_ROUTE_OUT_CONTENT_URI, createContentValues(clientRouteOut));
			clientRouteOut.id = ContentUris.parseId(returnUri);
		}
		catch (RuntimeException exception)
		{
			Log.e(TAG, "Caught unexpected exception.", exception);
		}
		
		return returnUri;
	}
	
	/**
	 * Same rule as updateTrackIn: true only for exactly one changed row. The expiry and error
	 * fields are written as the object holds them.
	 */
	@Override
	public boolean updateRouteOut(ClientRouteOut clientRouteOut)
	{
		
		boolean result = false;
		clientRouteOut.modified_time = System.currentTimeMillis();
		try
		{
			if ((_context.getContentResolver().update(SportNetConsts.CLIENT_ROUTE_OUT_CONTENT_URI, createContentValues(clientRouteOut), "_id=" + clientRouteOut.id, null) == 1))
			{
				result = true;
			}
		}
		catch (RuntimeException exception)
		{
			Log.e(TAG, "Caught unexpected exception.", exception);
		}
		
		return result;
	}
	
	/**
	 * As in deleteTrackIn, provider exceptions are not caught here.
	 */
	@Override
	public void deleteRouteOut(long id)
	{
		_context.getContentResolver().delete(SportNetConsts.CLIENT_ROUTE_OUT_CONTENT_URI, "_id=" + id, null);
	}
	
	/**
	 * Returns the first matching row as a ClientRouteOut, or null when nothing matches, a column
	 * is missing, or the query throws.
	 */
	@Override
	public ClientRouteOut getRouteOut(long id)
	{
		String where = "_id=" + String.valueOf(id);
		
		ClientRouteOut out = null;
		Cursor cursor = null;
		try
		{
			cursor = _context.getContentResolver().query(SportNetConsts.CLIENT_ROUTE_OUT_CONTENT_URI, null, where, null, null);
			if ((cursor != null) && (cursor.moveToNext()))
			{
				out = createOutData(cursor);
			}
		}
		catch (RuntimeException exception)
		{
			Log.w(TAG, "Caught unexpected exception.", exception);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return out;
	}
	
	@Override
	public ArrayList<ClientRouteOut> getRouteOutByTime(long time)
	{
		ArrayList<ClientRouteOut> outArray = new ArrayList<ClientRouteOut>();
		
		// A non-positive time selects all rows
		String where = null;
		if (time > 0)
		{
			where = ClientRouteOutColumns.TIMESTAMP + ">=" + String.valueOf(time);
		}
		// Rows are ordered by error_date first, then size, then timestamp. For example, rows
		// (error_date 0, size 500), (0, 100) and (5, 50) come back as (0, 100), (0, 500), (5, 50),
		// because a smaller error_date wins before size is compared.
		String orderBy = ClientRouteOutColumns.ERROR_DATE + " ASC, " + ClientRouteOutColumns.SIZE + " ASC, " + ClientRouteOutColumns.TIMESTAMP + " ASC";
		
		Cursor cursor = null;
		try
		{
			cursor = _context.getContentResolver().query(SportNetConsts.CLIENT_ROUTE_OUT_CONTENT_URI, null, where, null, orderBy);
			if (cursor != null)
			{
				try
				{
					// The walk goes forward, so the list keeps the orderBy order, unlike the
					// reverse walk in getTrackInByTime.
					if (cursor.moveToFirst())
					{
						do
						{
							ClientRouteOut route = createOutData(cursor);
							if (route != null)
							{
								if (route.id > 0)
								{
									outArray.add(route);
								}
							}
						}
						while (cursor.moveToNext());
					}
				}
				catch (RuntimeException e)
				{
					Log.w(TAG, "Caught unexpected exeption.", e);
				}
				finally
				{
					cursor.close();
				}
			}
			else
			{
				Log.w(TAG, "Can not get a favorite's cursor.");
			}
		}
		catch (RuntimeException exception)
		{
			Log.w(TAG, "Caught unexpected exception.", exception);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		// Never null; it holds the rows added before any caught exception.
		return outArray;
	}
	
	/**
	 * Create a {@link ContentValues} instance for the given {@link ClientRouteOut} value.
	 * 
	 * @param out
	 *            The value to store values for.
	 * @return The constructed values to store into the content provider.
	 */
	private static ContentValues createContentValues(ClientRouteOut out)
	{
		ContentValues values = new ContentValues();
		// For id 0 the key is left to the provider; the routeout schema declares _id as
		// AUTOINCREMENT.
		if (out.id > 0)
		{
			values.put(ClientRouteOutColumns._ID, out.id);
		}
		values.put(ClientRouteOutColumns.CREATED_DATE, out.create_time);
		values.put(ClientRouteOutColumns.MODIFIED_DATE, out.modified_time);
		values.put(ClientRouteOutColumns.DEVICE_NAME, out.device_name);
		values.put(ClientRouteOutColumns.DEVICE_ADDRESS, out.device_address);
		values.put(ClientRouteOutColumns.TIMESTAMP, out.timestamp);
		values.put(ClientRouteOutColumns.TYPE, out.type);
		values.put(ClientRouteOutColumns.FILEPATH, out.filepath);
		values.put(ClientRouteOutColumns.SIZE, out.size);
		values.put(ClientRouteOutColumns.EXPIRE_DATE, out.expire_date);
		values.put(ClientRouteOutColumns.ERROR_TIMES, out.error_times);
		values.put(ClientRouteOutColumns.ERROR_DATE, out.error_date);
		values.put(ClientRouteOutColumns.ERROR_TYPE, out.error_type);
		return values;
	}
	
	/**
	 * Mirrors createInData with thirteen columns, so the four expiry and error columns must also
	 * be in the cursor or the whole row maps to null. A NULL column keeps the ClientRouteOut
	 * default of 0 or the empty string.
	 */
	private static ClientRouteOut createOutData(Cursor cursor)
	{
		ClientRouteOut out = null;
		try
		{
			final int columnID = cursor.getColumnIndexOrThrow(ClientRouteOutColumns._ID);
			final int columnCREATED_DATE = cursor.getColumnIndexOrThrow(ClientRouteOutColumns.CREATED_DATE);
			final int columnMODIFIED_DATE = cursor.getColumnIndexOrThrow(ClientRouteOutColumns.MODIFIED_DATE);
			final int columnDEVICE_NAME = cursor.getColumnIndexOrThrow(ClientRouteOutColumns.DEVICE_NAME);
			final int columnDEVICE_ADDRESS = cursor.getColumnIndexOrThrow(ClientRouteOutColumns.DEVICE_ADDRESS);
			final int columnTIMESTAMP = cursor.getColumnIndexOrThrow(ClientRouteOutColumns.TIMESTAMP);
			final int columnTYPE = cursor.getColumnIndexOrThrow(ClientRouteOutColumns.TYPE);
			final int columnFILEPATH = cursor.getColumnIndexOrThrow(ClientRouteOutColumns.FILEPATH);
			final int columnSIZE = cursor.getColumnIndexOrThrow(ClientRouteOutColumns.SIZE);
			final int columnEXPIRE_DATE = cursor.getColumnIndexOrThrow(ClientRouteOutColumns.EXPIRE_DATE);
			final int columnERROR_TIMES = cursor.getColumnIndexOrThrow(ClientRouteOutColumns.ERROR_TIMES);
			final int columnERROR_DATE = cursor.getColumnIndexOrThrow(ClientRouteOutColumns.ERROR_DATE);
			final int columnERROR_TYPE = cursor.getColumnIndexOrThrow(ClientRouteOutColumns.ERROR_TYPE);
			
			out = new ClientRouteOut();
			
			if (!cursor.isNull(columnID))
			{
				out.id = cursor.getLong(columnID);
			}
			if (!cursor.isNull(columnCREATED_DATE))
			{
				out.create_time = cursor.getLong(columnCREATED_DATE);
			}
			if (!cursor.isNull(columnMODIFIED_DATE))
			{
				out.modified_time = cursor.getLong(columnMODIFIED_DATE);
			}
			if (!cursor.isNull(columnDEVICE_NAME))
			{
				out.device_name = cursor.getString(columnDEVICE_NAME);
			}
			if (!cursor.isNull(columnDEVICE_ADDRESS))
			{
				out.device_address = cursor.getString(columnDEVICE_ADDRESS);
			}
			if (!cursor.isNull(columnTIMESTAMP))
			{
				out.timestamp = cursor.getLong(columnTIMESTAMP);
			}
			if (!cursor.isNull(columnTYPE))
			{
				out.type = cursor.getInt(columnTYPE);
			}
			if (!cursor.isNull(columnFILEPATH))
			{
				out.filepath = cursor.getString(columnFILEPATH);
			}
			if (!cursor.isNull(columnSIZE))
			{
				out.size = cursor.getInt(columnSIZE);
			}
			if (!cursor.isNull(columnEXPIRE_DATE))
			{
				out.expire_date = cursor.getLong(columnEXPIRE_DATE);
			}
			if (!cursor.isNull(columnERROR_TIMES))
			{
				out.error_times = cursor.getInt(columnERROR_TIMES);
			}
			if (!cursor.isNull(columnERROR_DATE))
			{
				out.error_date = cursor.getLong(columnERROR_DATE);
			}
			if (!cursor.isNull(columnERROR_TYPE))
			{
				out.error_type = cursor.getInt(columnERROR_TYPE);
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		
		return out;
	}
	
}
