/*
 * Runs X3Service against an X3StandIn through Robolectric's Bluetooth shadows. It checks what the
 * sync stores, which commands reach the device and which rides the downloads become. X3Host brings
 * each GATT link up from a background thread one real second after the app asks, so the helpers
 * interleave main-looper idles with Thread.sleep. Progress shows through
 * ACTION_NEW_FILE_DOWNLOADED broadcasts. ridesFromDownloads replays the last one through
 * FitReceiver and FitService and maps each downloaded file to its record row.
 */
package com.belleria.connect.device.ble.i3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.belleria.connect.FitReceiver;
import com.belleria.connect.FitService;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.record.RecordData;
import com.belleria.connect.stub.device.X3StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The first sync of a newly added X3 reads its serial and downloads its activities, which
 * become rides; the next sync fetches only the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class X3SyncTest {

    private static final String MAC = "C0:FF:EE:12:34:56";
    /**
     * The serial is expected back in mWiFiID as X3 followed by its hex digits: X31A2B3C.
     */
    private static final long SERIAL = 0x1A2B3CL;
    private static final Date RIDE_1 = new Date(1700000000000L);
    private static final Date RIDE_2 = new Date(1700090000000L);
    private static final Date RIDE_3 = new Date(1700180000000L);

    private Application context;
    private X3StandIn x3;

    @Before
    public void setUp() {
        // External storage is marked mounted before any service writes into the download
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        x3 = new X3StandIn("X3", SERIAL, 8 * 3600);
        // The first ride's expected distance of 3600, within 10, equals 600 × 6.
        x3.addActivity(RIDE_1, 600, 6f, 25.0, 121.5);
        x3.addActivity(RIDE_2, 900, 7f, 25.1, 121.6);
        X3Host.install(context, x3, MAC);
    }

    @Test
    public void syncDownloadsRidesThenOnlyTheNewOne() throws Exception {
        // Stored as the add screen stores it, and its first sync started as that screen starts it.
        DataBaseUtils.insertDevice(context, new DeviceInfo("X3A123456", 170907, null, MAC, true,
                false, false, 17051500, System.currentTimeMillis()));
        Intent newSync = new Intent(context, X3Service.class).setAction("X3Service.Action.New.sync")
                .putExtra("X3Service.Key.Device", storedX3());

        // The controller is kept so the second sync reaches the same instance through withIntent.
        ServiceController<X3Service> service = Robolectric.buildService(X3Service.class, newSync).create().startCommand(0, 1);
        syncUntilDone(1);
        DeviceInfo stored = storedX3();
        assertEquals("X3A123456", stored.mName);
        assertEquals("X31A2B3C", stored.mWiFiID);
        // This is the exact command sequence for one first sync; the second test expects the same
        // list.
        assertEquals(Arrays.asList((short) 5, (short) 1, (short) 2, (short) 2), x3.commands());
        List<RecordData> rides = ridesFromDownloads();
        assertEquals(2, rides.size());
        assertEquals(RIDE_1.getTime(), rides.get(0).startTime.getTime());
        assertEquals(3600f, rides.get(0).distance, 10f);
        assertEquals(RIDE_2.getTime(), rides.get(1).startTime.getTime());

        // A new ride on the device: the next sync asks only for it.
        x3.addActivity(RIDE_3, 300, 5f, 25.2, 121.7);
        service.withIntent(new Intent(context, X3Service.class).setAction("X3Service.Action.sync")
                .putExtra("X3Service.Key.Device", stored)).startCommand(0, 2);
        syncUntilDone(2);
        // Two file requests came from the first sync and one from this sync. The third equals
        // localTimestamp for RIDE_3 with 300, so the older rides are not fetched again.
        assertEquals(3, x3.fileRequests().size());
        assertEquals(Collections.singletonList(x3.localTimestamp(RIDE_3, 300)), x3.fileRequests().subList(2, 3));
        rides = ridesFromDownloads();
        assertEquals(3, rides.size());
        assertEquals(RIDE_3.getTime(), rides.get(2).startTime.getTime());
    }

    @Test
    public void syncReachingANewInstanceDuringASyncIsIgnored() throws Exception {
        DataBaseUtils.insertDevice(context, new DeviceInfo("X3A123456", 170907, null, MAC, true,
                false, false, 17051500, System.currentTimeMillis()));
        Intent sync = new Intent(context, X3Service.class).setAction("X3Service.Action.New.sync")
                .putExtra("X3Service.Key.Device", storedX3());
        // Unbound, the service stops itself once the intent is handled; the next one gets a new instance.
        ServiceController<X3Service> first = Robolectric.buildService(X3Service.class, sync).create().startCommand(0, 1);
        // Polls up to 500 × 10 ms for the service to stop itself. destroy then ends this instance
        // before the same intent goes to a fresh one.
        for (int i = 0; i < 500 && !shadowOf(first.get()).isStoppedBySelf(); i++) Thread.sleep(10);
        first.destroy();
        ServiceController<X3Service> second = Robolectric.buildService(X3Service.class, sync).create().startCommand(0, 1);
        for (int i = 0; i < 500 && !shadowOf(second.get()).isStoppedBySelf(); i++) Thread.sleep(10);

        // Exactly one announcement and the single-sync command list show that the second
        // instance's start added no sync.
        syncUntilDone(1);
        idle();
        assertEquals(Arrays.asList((short) 5, (short) 1, (short) 2, (short) 2), x3.commands());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the radio run until the sync has announced its new files for the count-th time. */
    private void syncUntilDone(int count) throws InterruptedException {
        // Up to 1500 rounds of idle plus a 10 ms sleep, at least 15 s of wall time. The loop
        // leaves early once count announcements exist, after which the stored status must read
        // 17051501.
        for (int i = 0; i < 1500 && newFileBroadcasts().size() < count; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(count, newFileBroadcasts().size());
        assertEquals(17051501, storedX3().mLastStatus);
    }

    private DeviceInfo storedX3() {
        for (DeviceInfo info : DataBaseUtils.queryDeviceInfoByType(context, 170907)) {
            if (MAC.equals(info.mBLEMac)) return info;
        }
        return null;
    }

    private List<Intent> newFileBroadcasts() {
        List<Intent> found = new ArrayList<>();
        // The shadow keeps every broadcast sent so far in the test, so the count grows with each
        // sync.
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (X3Service.ACTION_NEW_FILE_DOWNLOADED.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    /** The last announcement goes through FitReceiver to FitService, as MainActivity registers it. */
    private List<RecordData> ridesFromDownloads() throws InterruptedException {
        List<Intent> broadcasts = newFileBroadcasts();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("X3A123456", last.getStringExtra(X3Service.INTENT_KEY_DEVICENAME));
        // FitReceiver is expected to start FitService; that intent is taken from the
        // started-service list and run in a real service instance.
        new FitReceiver().onReceive(context, last);
        Intent start = shadowOf(context).getNextStartedService();
        assertNotNull(start);
        FitService fitService = Robolectric.buildService(FitService.class, start).create().startCommand(0, 1).get();
        // Waits up to 200 × 50 ms, 10 s in all, for getFolderStatus_INT to reach FOLDER_IDLE, then
        // idles for anything posted meanwhile.
        for (int i = 0; i < 200 && fitService.getFolderStatus_INT() != FitService.FOLDER_IDLE; i++) {
            Thread.sleep(50);
        }
        idle();
        File[] files = X3Service.getDownloadDirectory(context).listFiles();
        List<RecordData> rides = new ArrayList<>();
        // Arrays.sort orders Files by path, and callers index rides by start order, so file names
        // must sort in ride order. A file with no record row fails with its name as the message.
        Arrays.sort(files);
        for (File file : files) {
            RecordData ride = DataBaseUtils.queryRecordByDataPath(context, file.getPath());
            assertTrue(file.getName(), ride != null);
            rides.add(ride);
        }
        return rides;
    }
}
