/*
 * Runs the X2 firmware update end to end under Robolectric: a StandInServer serves a zipped image,
 * an X2Host connects and bonds a StandInX2, and the test then drives the app's offer screen, the
 * device's switch to DFU, the scan for the bootloader and X2DfuService in turn until the device
 * holds the new image. Each step waits on the one before it through X2Host.waitFor, so the steps
 * only work in this order. A second test checks that the update screen's LE scan ends when the
 * screen is destroyed.
 */
package com.belleria.connect.device.x2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.belleria.connect.R;
import com.belleria.connect.device.ble.x2.X2FirmwareHelper;
import com.belleria.connect.device.ble.x2.X2FirmwareUpdateDialogActivity;
import com.belleria.connect.device.ble.x2.dfu.X2DfuService;
import com.belleria.connect.stub.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import no.nordicsemi.android.dfu.DfuBaseService;

/** A newer firmware on the server is offered after the bond, downloaded, and installed by DFU in the X2's bootloader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = X2Host.BondRemoval.class)
public class X2FirmwareTest {
    /**
     * A fresh server per test instance; setUp starts it and tearDown stops it.
     */
    private final StandInServer server = new StandInServer();
    private X2Host host;

    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted before any app code checks its state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.start();
        // Created after the server is up, so the app's later requests reach it.
        host = new X2Host("X2-0044", "C0:11:22:33:44:77");
    }

    @After
    public void tearDown() {
        host.close();
        server.stop();
        X2FirmwareHelper.clearVersionInfo(); // the app keeps the server's answer in static fields
    }

    @Test
    public void newerFirmwareIsDownloadedAndInstalledByDfu() throws Exception {
        // A fixed seed makes the 10000-byte image the same on every run, which the final byte
        // comparison relies on.
        byte[] image = new byte[10000];
        new Random(101).nextBytes(image);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("application.bin"));
            out.write(image);
            out.putNextEntry(new ZipEntry("application.dat")); // the stand-in bootloader's init packet
            // Eight little-endian bytes: the image length (10000) and then 101, the same version
            // number that setFirmware is given below.
            out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(image.length).putInt(101).array());
        }
        server.setFirmware("X2", 101, "2026-12-01", zip.toByteArray());
        host.connectAndBond();

        Intent[] offer = new Intent[1];
        // The one-element array lets the lambda store the started Intent, because a lambda may
        // only capture effectively final locals.
        assertTrue(X2Host.waitFor(() -> (offer[0] = shadowOf(host.context).getNextStartedActivity()) != null, 10000));
        assertEquals(X2FirmwareUpdateDialogActivity.class.getName(), offer[0].getComponent().getClassName());
        // The offer screen is built from the exact Intent the app started, so it sees the extras
        // the app put there; clicking its positive button starts the update.
        ActivityController<X2FirmwareUpdateDialogActivity> update = Robolectric.buildActivity(X2FirmwareUpdateDialogActivity.class, offer[0]).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the X2 is told to enter DFU; its bootloader is found by its advertisement
        assertTrue(X2Host.waitFor(() -> host.x2.requestLog.contains("firmware enum_FIRMWARE_OPERATE_TYPE_BLE_UPDATE")
                && !shadowOf(host.adapter).getLeScanCallbacks().isEmpty(), 15000));
        // Only callbacks registered at this moment receive the advertisement, which is why the
        // wait above also requires a running LE scan.
        host.advertise();
        Intent dfu = shadowOf(host.context).getNextStartedService();
        assertNotNull(dfu);
        assertEquals(X2DfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals(host.device.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The file handed to the DFU service must hold exactly the zip the server served.
        assertArrayEquals(zip.toByteArray(), Files.readAllBytes(new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));

        // the system runs the DFU service: the image goes to the bootloader, which installs it
        Robolectric.buildService(X2DfuService.class, dfu).create().startCommand(0, 1);
        // Passes only once the device's firmware equals the image byte for byte and the latest
        // dialog shows the success text.
        assertTrue(X2Host.waitFor(() -> Arrays.equals(image, host.x2.firmware)
                && update.get().getString(R.string.x2_firmware_update_success).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 30000));
    }

    @Test
    public void closingTheUpdateScreenDuringTheScanStopsTheScan() throws Exception {
        // Opens the update screen directly with version 100, without any server offer.
        Intent intent = new Intent(host.context, X2FirmwareUpdateDialogActivity.class)
                .putExtra(X2FirmwareUpdateDialogActivity.INTENT_KEY_FIRMWARE_VERSION, 100);
        ActivityController<X2FirmwareUpdateDialogActivity> update = Robolectric.buildActivity(X2FirmwareUpdateDialogActivity.class, intent).setup();
        // Setting up the screen alone starts an LE scan.
        assertFalse(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
        update.pause().stop().destroy();
        // Pausing, stopping and destroying the screen must leave no scan callback registered.
        assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
    }
}
