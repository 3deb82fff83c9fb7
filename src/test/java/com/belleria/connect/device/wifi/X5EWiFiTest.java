package com.belleria.connect.device.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import biz.garrivia.sportnetlib.ClientProviderUtils;
import biz.garrivia.sportnetlib.HostRouteIn;

import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.stub.x5e.X5EDevice;
import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * X5E over WiFi against the stand-in X5E on this machine (pairing and discovery sent to
 * 127.0.0.1 through the two address settings).
 */
@RunWith(RobolectricTestRunner.class)
public class X5EWiFiTest {

    private static final String NAME = "X5E-0042";
    private static final String DEVICE_ID = "x5e0042";
    private static final String PHONE_ID = "0a1b2c3d4e5f";

    private Context mContext;
    private X5EDevice mDevice;

    @Before
    public void setUp() throws Exception {
        // Set before the X5EDevice or any client is created, so both use the loopback address.
        System.setProperty("connect.wifi.pair.address", "127.0.0.1");
        System.setProperty("sonnet.discovery.address", "127.0.0.1");
        mContext = RuntimeEnvironment.getApplication();
        // PHONE_ID is the ID the device is expected to hold after a successful pairing.
        WiFiSharedPreferences.writeUniqueID(mContext, PHONE_ID);
        mDevice = new X5EDevice(mContext, NAME, DEVICE_ID, "1.0");
        mDevice.start();
    }

    @After
    public void tearDown() {
        mDevice.stop();
    }

    @Test
    public void pairsWithTheX5E() throws Exception {
        Pairing pairing = pair();
        assertEquals("OK", pairing.result);
        assertEquals(NAME, pairing.server.serverName);
        assertEquals(DEVICE_ID, pairing.server.uniqueID);
        assertEquals(PHONE_ID, mDevice.getPairedID());
    }

    @Test
    public void pairingFailsWhenTheX5EIsPairedWithAnotherPhone() throws Exception {
        // A device already paired with another ID refuses the pairing and keeps that ID.
        mDevice.setPairedID("another-phone");
        Pairing pairing = pair();
        assertEquals("failed", pairing.result);
        assertEquals("another-phone", mDevice.getPairedID());
    }

    @Test
    public void pairingFailsWhenTheServerNeverAnswers() throws Exception {
        final String[] result = new String[1];
        WiFiPairClient client = new WiFiPairClient(mContext, new WiFiPairClient.WiFiPairStateListener() {
            @Override
            public void onWiFiPairSuccess(WiFiPairServerInfo server) {
                result[0] = "OK";
            }

            @Override
            public void onWiFiPairFail(WiFiPairServerInfo server) {
                result[0] = "failed";
            }

            @Override
            public void onServerListChanged() {
            }
        });
        // The connection is taken but never answered.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Port 0 picks a free port. With a backlog of 1 the connection is accepted but never
            // read or answered, so the failure must come from the client within waitFor's 20 s.
            // The socket stays open until the wait ends.
            client.connectToPair(new WiFiPairServerInfo(NAME, DEVICE_ID, null, silent.getInetAddress(), silent.getLocalPort()));
            waitFor(() -> result[0] != null);
        }
        assertEquals("failed", result[0]);
    }

    @Test
    public void syncDownloadsTheX5ETracks() throws Exception {
        DeviceInfo device = storeDevice("X5E track test");
        File ride = fitActivity(new File(mContext.getCacheDir(), "2024_05_01_08_00_00.fit"));
        // 1714550400000 ms is the same instant as the start time written into the FIT file.
        mDevice.addTrack(ride, 1714550400000L);

        final List<Intent> downloaded = new ArrayList<>();
        // Registered before the sync starts so no announcement is missed; delivery happens on the
        // main looper that waitFor advances.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                downloaded.add(intent);
            }
        }, new IntentFilter(WiFiService.ACTION_NEW_FILE_DOWNLOADED));

        startSync(device);
        waitFor(() -> !downloaded.isEmpty());

        assertEquals(device.mName, downloaded.get(0).getStringExtra(WiFiService.INTENT_KEY_DEVICENAME));
        File got = new File(WiFiUtility.Files.getDownloadDirectory(mContext), ride.getName());
        assertArrayEquals(Files.readAllBytes(ride.toPath()), Files.readAllBytes(got.toPath()));
        // The stored status is waited for separately from the broadcast; the row is found by name
        // and type 170710.
        waitFor(() -> DataBaseUtils.queryCurrentDeviceInfo(mContext, new DeviceInfo(device.mName, 170710)).mLastStatus == 17051501);
    }

    @Test
    public void syncSendsAQueuedRouteToTheX5E() throws Exception {
        DeviceInfo device = storeDevice("X5E route test");
        File route = new File(mContext.getCacheDir(), "ride_to_the_lake.gpx");
        try (FileOutputStream out = new FileOutputStream(route)) {
            out.write(("<?xml version=\"1.0\"?><gpx version=\"1.1\"><rte><rtept lat=\"25.03\" lon=\"121.56\"/>"
                    + "<rtept lat=\"25.05\" lon=\"121.60\"/></rte></gpx>").getBytes("UTF-8"));
        }
        // Queues the GPX for this device, with 2 passed as given; the call must report true.
        assertTrue(WiFiUtility.addFileToUpload(mContext, route, 2, device));

        startSync(device);
        // Done means the device holds one route and getRouteOutByTime(0) returns nothing.
        waitFor(() -> mDevice.getRoutes().size() == 1
                && ClientProviderUtils.Factory.get(mContext).getRouteOutByTime(0).isEmpty());

        HostRouteIn stored = mDevice.getRoutes().get(0);
        assertEquals(route.length(), stored.size);
        assertArrayEquals(Files.readAllBytes(route.toPath()), Files.readAllBytes(new File(stored.filepath).toPath()));
    }

    // ---- helpers ----

    private static class Pairing {
        /**
         * Filled from listener callbacks: server on the first list change, result on success or
         * failure.
         */
        WiFiPairServerInfo server;
        String result;
    }

    private Pairing pair() throws Exception {
        final Pairing pairing = new Pairing();
        // A one-element array lets the anonymous listener reach the client still being
        // constructed; a local variable can't be referenced in its own initializer.
        final WiFiPairClient[] client = new WiFiPairClient[1];
        client[0] = new WiFiPairClient(mContext, new WiFiPairClient.WiFiPairStateListener() {
            @Override
            public void onWiFiPairSuccess(WiFiPairServerInfo server) {
                pairing.result = "OK";
            }

            @Override
            public void onWiFiPairFail(WiFiPairServerInfo server) {
                pairing.result = "failed";
            }

            @Override
            public void onServerListChanged() {
                // Only the first list change connects, so later changes neither start a second
                // pairing nor replace the server.
                if (pairing.server == null) {
                    pairing.server = client[0].getServerList().get(0);
                    client[0].connectToPair(pairing.server);
                }
            }
        });
        client[0].start();
        try {
            waitFor(() -> pairing.result != null);
        } finally {
            // Stopping in finally ends discovery even when waitFor fails on its timeout.
            client[0].stop();
        }
        return pairing;
    }

    /** The paired X5E as the add screen stores it (the database outlives a test here, hence a name per test). */
    private DeviceInfo storeDevice(String name) {
        // Type 170710 and status 17051500 are what the sync test looks the row up by and waits to
        // see become 17051501; DEVICE_ID ties the row to the running device.
        DeviceInfo device = new DeviceInfo(name, 170710, DEVICE_ID, null, true, false, false, 17051500,
                System.currentTimeMillis());
        DataBaseUtils.insertDevice(mContext, device);
        return device;
    }

    private void startSync(DeviceInfo device) {
        Intent intent = new Intent(mContext, WiFiService.class);
        intent.setAction(WiFiService.ACTION_START_WIFI_CLIENT);
        intent.putExtra(WiFiService.INTENT_KEY_DEVICE, device);
        // Only create and one startCommand run here; everything after is observed through waitFor.
        Robolectric.buildService(WiFiService.class, intent).create().startCommand(0, 1);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so one already true returns with no idling; a stuck one
        // fails with "timed out" after about 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A small FIT activity: ten records with position, heart rate and speed, and its session. */
    private static File fitActivity(File file) {
        // 1714550400 − 631065600 = 1083484800, Unix seconds turned into FIT seconds.
        long start = 1714550400L - 631065600L; // FIT seconds of 2024-05-01 08:00 UTC
        FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
        FileIdMesg id = new FileIdMesg();
        id.setType(com.garmin.fit.File.ACTIVITY);
        id.setManufacturer(Manufacturer.DEVELOPMENT);
        id.setProduct(1);
        id.setSerialNumber(42L);
        id.setTimeCreated(new DateTime(start));
        encoder.write(id);
        for (int i = 0; i < 10; i++) {
            RecordMesg record = new RecordMesg();
            record.setTimestamp(new DateTime(start + i));
            // Degrees times 2^31/180 give FIT semicircles: 25.03 × 11930464.7 ≈ 298619531; each
            // record moves 0.0001 degrees.
            record.setPositionLat((int) ((25.03 + i * 0.0001) * 11930464.7));
            record.setPositionLong((int) (121.56 * 11930464.7));
            record.setHeartRate((short) (120 + i));
            record.setSpeed(6f);
            // Starting from 0 at 6 per record, record 9 reaches 54. That matches the session's
            // total distance and its 9 s from the first timestamp to the last.
            record.setDistance(i * 6f);
            encoder.write(record);
        }
        SessionMesg session = new SessionMesg();
        session.setTimestamp(new DateTime(start + 9));
        session.setStartTime(new DateTime(start));
        session.setSport(Sport.CYCLING);
        session.setTotalElapsedTime(9f);
        session.setTotalTimerTime(9f);
        session.setTotalDistance(54f);
        encoder.write(session);
        // close completes the FIT header and CRC before the file is read back.
        encoder.close();
        assertNotNull(file);
        return file;
    }
}
