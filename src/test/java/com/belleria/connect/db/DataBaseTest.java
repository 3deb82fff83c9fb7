/*
 * Exercises DataBaseHelper and DataBaseUtils on Robolectric's SQLite, with a new data folder and
 * reset static database fields for each test. One test lets the helper create SportLink.db from
 * nothing, one gives it a hand-built version 2 file to upgrade, and one stores a ride, then reads
 * it and its detail rows back.
 */
package com.belleria.connect.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belleria.connect.record.RecordData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    @Test
    public void helperCreatesSportLinkDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        DataBaseHelper helper = new DataBaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The file is looked up by name under the app's database path, which proves the helper
        // opens SportLink.db.
        assertTrue(context.getDatabasePath("SportLink.db").exists());
        assertTrue(helper.tabIsExist(DataBaseParameter.Table_Record));
        db.close();
    }

    @Test
    public void version2DatabaseWithUsageTableUpgrades() {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting first makes the helper open the hand-built version 2 file below rather than an
        // existing one.
        context.deleteDatabase("SportLink.db");
        // A version 2 database that already holds Table_Usage, with only the tables the upgrade alters.
        SQLiteDatabase old = context.openOrCreateDatabase("SportLink.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE Table_Record (_timestamp LONG PRIMARY KEY)");
        old.execSQL("CREATE TABLE Table_Data (_id INT)");
        old.execSQL("CREATE TABLE Table_Steps (_id INT)");
        old.execSQL("CREATE TABLE Table_Step (_id INT)");
        old.execSQL("CREATE TABLE Table_Topics (_id INT)");
        old.execSQL("CREATE TABLE Table_Party_syncLog (_id TEXT)");
        old.execSQL("CREATE TABLE Table_Usage (_sn TEXT NOT NULL, _time LONG DEFAULT 0)");
        // setVersion(2) stores the schema version in the file, so the helper sees an older version
        // and runs its upgrade instead of onCreate.
        old.setVersion(2);
        old.close();

        DataBaseHelper helper = new DataBaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Reaching version 9 shows the whole upgrade from 2 ran without failing on the Table_Usage
        // that was already there.
        assertEquals(9, db.getVersion());
        assertTrue(helper.tabIsExist("Table_Usage"));
        db.close();
    }

    @Test
    public void recordIsStoredAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        RecordData ride = new RecordData();
        ride.startTime = new Date(1500000000000L);
        ride.distance = 25400f;
        ride.totalTime = 3725;
        ride.avgSpeed = 24.5f;
        ride.totalAscent = 320;
        ride.mDistanceList.addAll(Arrays.asList(0f, 12000f, 25400f));

        // insertRecord returns -1 when the row is refused, which the duplicate check below relies
        // on.
        assertTrue(DataBaseUtils.insertRecord(context, ride) != -1);
        assertTrue(context.getDatabasePath("SportLink.db").exists());

        List<RecordData> stored = DataBaseUtils.queryAllRecord(context);
        assertEquals(1, stored.size());
        RecordData back = stored.get(0);
        // The start time must survive as the same millisecond value, which Date.equals compares.
        assertEquals(ride.startTime, back.startTime);
        assertEquals(25400f, back.distance, 0f);
        assertEquals(3725, back.totalTime);
        assertEquals(24.5f, back.avgSpeed, 0f);
        assertEquals(320, back.totalAscent);

        // The detail rows come back through setRecordDetails, keyed by the start time.
        DataBaseUtils.setRecordDetails(context, back);
        // The lists are compared element by element, so the order and every value must match.
        assertEquals(ride.mDistanceList, back.mDistanceList);

        // The start time is the key: the same ride stored again is refused.
        assertEquals(-1, DataBaseUtils.insertRecord(context, ride));
        // The refused insert leaves the first row in place, so there is still one record.
        assertEquals(1, DataBaseUtils.queryAllRecord(context).size());
    }
}
