package com.belleria.connect.device.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.belleria.connect.stub.device.X5EBleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** An X5E over BLE is bonded through BLEReceiver and BLEService brings its track home. */
@RunWith(RobolectricTestRunner.class)
public class BLEServiceTest {

    @Test
    public void bondedX5ESyncsItsTrack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        X5EBleStandIn x5e = new X5EBleStandIn("X5E-B7");
        byte[] track = new byte[100];
        for (int i = 0; i < track.length; i++) track[i] = (byte) (i * 7);
        x5e.addTrack(7, 1700000000000L, 1, "ride_7.fit", track);
        BluetoothDevice device = X5EBleHost.install(context, x5e, "AA:BB:CC:DD:EE:07");

        // The add flow: the device waits for the next discovery, is bonded and then saved.
        assertTrue(BLEReceiver.addDeviceToBond(new BLEDevice(device, BLEUtility.DEVICE_TYPE_X5E)));
        new BLEReceiver().onReceive(context, new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        new BLEReceiver().onReceive(context, new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        assertEquals(1, BLEUtility.getBondedDevices(context).size());

        Robolectric.buildService(BLEService.class,
                new Intent(context, BLEService.class).setAction(BLEService.ACTION_SYNC_ALL)).create().startCommand(0, 1);
        // The client scans for 8 s, then connects, asks for the track list and the track.
        X5EBleHost.advertise(context, device);
        X5EBleHost.runFor(9000);

        File copied = new File(BLEUtility.Files.getDownloadDirectory(context), "ride_7.fit");
        assertTrue(copied.exists());
        assertArrayEquals(track, Files.readAllBytes(copied.toPath()));
        Intent announced = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BLEService.ACTION_NEW_FILE_DOWNLOADED.equals(i.getAction())) announced = i;
        }
        assertEquals("X5E-B7", announced.getStringExtra(BLEService.INTENT_KEY_DEVICENAME));
        // The list was asked for everything after the last known track (none yet: 0 + 1000 ms).
        byte[] listRequest = x5e.requests().get(0);
        assertEquals(1, listRequest[0]);
        assertEquals(1000L, java.nio.ByteBuffer.wrap(listRequest, 1, 8).getLong());
    }
}
