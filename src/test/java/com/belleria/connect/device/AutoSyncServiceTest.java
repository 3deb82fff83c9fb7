/*
 * Stores two X3 devices, gives Robolectric a bound X3Service and starts AutoSyncService with its
 * auto-sync action. The test then advances the main looper's clock and reads the services started.
 * Nothing is sent at start; each 30 minutes of looper time must produce an ACTION_X3_SYNC intent
 * to X3Service carrying a DeviceInfo.
 */
package com.belleria.connect.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.ble.i3.X3Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Once started, AutoSyncService syncs the X3 with the newest status every 30 minutes. */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncServiceTest {

    @Test
    public void timerSyncsTheLatestX3() {
        Application context = RuntimeEnvironment.getApplication();
        // The adapter is reported as enabled before the service starts, so the run is checked with
        // Bluetooth on.
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        DataBaseUtils.insertDevice(context, new DeviceInfo("X3A000001", 170907, "X31", "C0:FF:EE:00:00:01",
                true, false, false, 17051501, 4102444800000L));
        // The two devices differ in name, address and the last constructor value, which is larger
        // for X3A000002, the device the sync must pick.
        DataBaseUtils.insertDevice(context, new DeviceInfo("X3A000002", 170907, "X32", "C0:FF:EE:00:00:02",
                true, false, false, 17051501, 4102444900000L));
        X3Service x3Service = Robolectric.buildService(X3Service.class).create().get();
        // Registering the binder lets a bindService call to X3Service connect at once.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, X3Service.class), x3Service.onBind(null));

        Robolectric.buildService(AutoSyncService.class, new Intent(AutoSyncService.ACTION_AUTO_SYNC_X3))
                .create().startCommand(0, 1);
        // idle() runs the work the start posted without moving the clock, so no timer fires yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the bind to X3Service as a started intent without an action.
        assertNull(shadowOf(context).getNextStartedService().getAction());
        // No second intent shows that no sync is sent at start.
        assertNull(shadowOf(context).getNextStartedService());

        // idleFor moves the looper's clock forward and runs everything due by then, which fires
        // the first 30-minute timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        Intent sync = shadowOf(context).getNextStartedService();
        assertEquals(X3Service.class.getName(), sync.getComponent().getClassName());
        assertEquals(X3Service.ACTION_X3_SYNC, sync.getAction());
        assertEquals("X3A000002", ((DeviceInfo) sync.getSerializableExtra(X3Service.INTENT_KEY_DEVICE)).mName);

        // And again 30 minutes later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(X3Service.ACTION_X3_SYNC, shadowOf(context).getNextStartedService().getAction());
    }
}
