package com.belleria.connect.device.x2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.belleria.connect.FitReceiver;
import com.belleria.connect.FitService;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.ble.x2.DeviceAddX2Fragment;
import com.belleria.connect.device.ble.x2.X2Service;
import com.belleria.connect.record.TestRide;
import com.belleria.connect.stub.device.StandInX2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/** An X2 is added from the scan, bonds, syncs, and its activity becomes a ride. */
@RunWith(RobolectricTestRunner.class)
public class X2SyncTest {
    private X2Host host;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new X2Host("X2-0042", "C0:11:22:33:44:55");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Shows the add fragment in a bare activity and lets the host advertise. It then requires
     * exactly one listed device, clicks it and runs the services that the click started.
     */
    private DeviceAddX2Fragment addFromScan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceAddX2Fragment fragment = new DeviceAddX2Fragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.advertise();
        // Runs the posted scan callbacks so that the list is filled before it is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = fragment.getView().findViewById(com.belleria.connect.R.id.device_add_x2_ble_devicelist);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        host.runStartedServices();
        return fragment;
    }

    @Test
    public void addedX2BondsSyncsAndItsActivityBecomesARide() throws Exception {
        Date start = new Date(1600000000000L);
        File made = TestRide.write(new File(host.context.getCacheDir(), "x2ride.fit"), start);
        long fitTime = start.getTime() / 1000 - 631065600L;
        host.x2.activities.add(new StandInX2.Activity(fitTime, Files.readAllBytes(made.toPath())));

        addFromScan();
        assertTrue("bonded", X2Host.waitFor(X2Service::isX2Bonded, 20000));
        // A null adapter name is compared as the empty string.
        assertEquals(host.adapter.getName() == null ? "" : host.adapter.getName(), host.x2.getBondedMember());

        // the stored device is synced: its activity list and file are fetched
        List<DeviceInfo> stored = DataBaseUtils.queryDeviceInfoByType(host.context, 201230);
        assertEquals(1, stored.size());
        com.belleria.connect.device.ble.x2.X2Utility.SyncX2(host.context, stored.get(0));
        host.runStartedServices();
        File dir = X2Service.getDownloadDirectory(host.context);
        // The download counts as finished once a broadcast with ACTION_NEW_FILE_DOWNLOADED has
        // been sent. Exactly one file must then match the written ride byte for byte.
        assertTrue("downloaded", X2Host.waitFor(() -> newFileBroadcast() != null, 20000));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(made.toPath()), Files.readAllBytes(files[0].toPath())));

        // the records path: FitReceiver hands the broadcast to FitService, which stores the ride
        new FitReceiver().onReceive(host.context, newFileBroadcast());
        // FitReceiver answers by starting a service, and the first recorded start must be for
        // FitService.
        Intent toFitService = shadowOf(host.context).getNextStartedService();
        assertEquals(FitService.class.getName(), toFitService.getComponent().getClassName());
        FitService service = Robolectric.buildService(FitService.class, toFitService).create().startCommand(0, 1).get();
        // The ride counts as stored once FitService is back at FOLDER_IDLE and the database holds
        // exactly one record.
        assertTrue(X2Host.waitFor(() -> service.getFolderStatus_INT() == FitService.FOLDER_IDLE
                && DataBaseUtils.queryAllRecord(host.context).size() == 1, 10000));
        assertNotNull(DataBaseUtils.queryRecordByDataPath(host.context, files[0].getPath()));
    }

    @Test
    public void x2BondedWithAnotherPhoneIsRefused() throws Exception {
        host.x2.bondWithAnotherPhone();
        addFromScan();
        assertTrue(X2Host.waitFor(() -> host.x2.requestLog.contains("ble enum_BLE_OPERATE_TYPE_BOND_INFO"), 20000));
        // The condition is never true, so this waits a fixed 1.5 s, which gives any later bond or
        // connect request time to reach the log.
        X2Host.waitFor(() -> false, 1500);
        assertFalse(X2Service.isX2Bonded());
        assertFalse(X2Service.isX2Connected());
        assertFalse(host.x2.requestLog.contains("ble enum_BLE_OPERATE_TYPE_BOND_REQ"));
        assertFalse(host.x2.requestLog.contains("ble enum_BLE_OPERATE_TYPE_CONNECT_STATUS"));
    }

    private Intent newFileBroadcast() {
        for (Intent intent : shadowOf(host.context).getBroadcastIntents()) {
            if (X2Service.ACTION_NEW_FILE_DOWNLOADED.equals(intent.getAction())) return intent;
        }
        return null;
    }
}
