package com.belleria.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.record.RecordData;
import com.belleria.connect.record.TestRide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * A device has downloaded a FIT file: FitReceiver's action reaches FitService, which turns the new
 * file into a record and tells the record list.
 */
@RunWith(RobolectricTestRunner.class)
public class FitServiceRecordTest {

    private Context context;
    private File downloads;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        downloads = new File(context.getExternalFilesDir(null), "ble/downloaded");
    }

    /** Hands the service the BLE download action and waits until its worker has run the parse. */
    private void fileDownloaded() throws InterruptedException {
        FitService service = Robolectric.buildService(FitService.class,
                new Intent("BLEService.New.File.Downloaded")).create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && service.getFolderStatus_INT() != FitService.FOLDER_IDLE; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, service.getDataUpMessenger());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean recordBroadcastSent() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.eten.connect.action.FITSERVICE".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newFitFileBecomesRecord() throws Exception {
        Date start = new Date(1700000000000L);
        File fit = TestRide.write(new File(downloads, "ride1.fit"), start);

        fileDownloaded();

        RecordData ride = DataBaseUtils.queryRecordByDataPath(context, fit.getPath());
        assertEquals(start.getTime(), ride.startTime.getTime());
        assertEquals(TestRide.DISTANCE, ride.distance, 0.01f);
        assertEquals((long) TestRide.ELAPSED, ride.totalTime);
        assertTrue(recordBroadcastSent());
        assertEquals("95.0", context.getSharedPreferences("FIT_DATAUP_SIGN", Context.MODE_PRIVATE)
                .getString("DB_TOTAL_DISTANCE", ""));

        DataBaseUtils.setRecordDetails(context, ride);
        assertEquals(TestRide.RECORDS, ride.mLocationList.size());
        assertEquals(2, ride.mLapDataList.size());

        // A second download message stores nothing twice.
        fileDownloaded();
        assertEquals(1, DataBaseUtils.readRecordDataForDate(context, start.getTime(), start.getTime() + 1, 0).size());
    }

    @Test
    public void corruptFitFileStoresNothing() throws Exception {
        downloads.mkdirs();
        File broken = new File(downloads, "broken.fit");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("this is not a FIT file at all".getBytes());
        }
        // DataBase keeps its database open in a static field, across tests too.
        int before = DataBaseUtils.queryAllRecord(context).size();

        fileDownloaded();

        assertEquals(before, DataBaseUtils.queryAllRecord(context).size());
        assertNull(DataBaseUtils.queryRecordByDataPath(context, broken.getPath()));
        assertFalse(recordBroadcastSent());
    }
}
