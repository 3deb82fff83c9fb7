package com.belleria.connect.device.x2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import no.nordicsemi.android.dfu.DfuBaseService;

/** J21: a newer firmware on the server is offered after the bond, downloaded, and handed to DFU for the X2's bootloader. */
@RunWith(RobolectricTestRunner.class)
public class X2FirmwareTest {
    private final StandInServer server = new StandInServer();
    private X2Host host;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.start();
        host = new X2Host("X2-0044", "C0:11:22:33:44:77");
    }

    @After
    public void tearDown() {
        host.close();
        server.stop();
        X2FirmwareHelper.clearVersionInfo(); // the app keeps the server's answer in static fields

    }

    @Test
    public void newerFirmwareIsDownloadedAndSentToTheBootloader() throws Exception {
        byte[] zip = "X2 firmware 101".getBytes(StandardCharsets.UTF_8);
        server.setFirmware("X2", 101, "2026-12-01", zip);
        host.connectAndBond();

        Intent[] offer = new Intent[1];
        assertTrue(X2Host.waitFor(() -> (offer[0] = shadowOf(host.context).getNextStartedActivity()) != null, 10000));
        assertEquals(X2FirmwareUpdateDialogActivity.class.getName(), offer[0].getComponent().getClassName());
        Robolectric.buildActivity(X2FirmwareUpdateDialogActivity.class, offer[0]).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the X2 is told to enter DFU; its bootloader is found by its advertisement
        assertTrue(X2Host.waitFor(() -> host.x2.requestLog.contains("firmware enum_FIRMWARE_OPERATE_TYPE_BLE_UPDATE")
                && !shadowOf(host.adapter).getLeScanCallbacks().isEmpty(), 15000));
        host.advertise();
        Intent dfu = shadowOf(host.context).getNextStartedService();
        assertNotNull(dfu);
        assertEquals(X2DfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals(host.device.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertArrayEquals(zip, Files.readAllBytes(new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));
    }
}
