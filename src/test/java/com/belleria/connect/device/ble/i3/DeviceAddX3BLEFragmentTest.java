/*
 * Walks the X3 add flow through DeviceSettingActivity: the add button, the series grid, the scan
 * list and the tap that stores the device. X3Host registers the device in Robolectric's Bluetooth
 * shadows, and advertise() feeds it to whichever LE scan callbacks are running at that moment.
 * Started services are read in order from the application shadow, so the AutoSyncService intent is
 * taken before the X3Service one.
 */
package com.belleria.connect.device.ble.i3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belleria.connect.R;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.AutoSyncService;
import com.belleria.connect.device.DeviceInfo;
import com.belleria.connect.device.DeviceSettingActivity;
import com.belleria.connect.stub.device.X3StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** X3: from the device list, an X3 found by the scan is added and its first sync starts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddX3BLEFragmentTest {

    private static final String MAC = "C0:FF:EE:65:43:21";

    @Test
    public void scannedX3IsAddedAndSyncStarts() {
        Application context = RuntimeEnvironment.getApplication();
        // GPS is set enabled before the activity is built, so the add screen starts with that
        // provider already on.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothDevice device = X3Host.install(context, new X3StandIn("X3", 1L, 0L), MAC);

        DeviceSettingActivity activity = Robolectric.buildActivity(DeviceSettingActivity.class).setup().get();
        activity.findViewById(R.id.device_list_fab_add).performClick();
        idle();
        GridView series = activity.findViewById(R.id.device_series_gridView);
        shadowOf(series).populateItems();
        series.performItemClick(series.getChildAt(1), 1, 1); // X3
        idle();
        // Choosing the series starts AutoSyncService; reading it here removes it from the queue,
        // so the later read returns the X3Service intent.
        assertEquals(AutoSyncService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        // The scan finds the X3; a tap stores it, goes back to the list and starts its first sync.
        X3Host.advertise(context, device);
        // Runs what the scan callback posted, so the found list's adapter holds the device.
        idle();
        ListView found = activity.findViewById(R.id.device_add_x3_ble_devicelist);
        shadowOf(found).populateItems();
        assertEquals(1, found.getCount());
        // The shown name is not the Bluetooth name "X3" set by X3Host but X3A followed by the
        // MAC's last six hex digits, 654321.
        assertEquals("X3A654321", ((TextView) found.getChildAt(0).findViewById(R.id.HRM_name_textview)).getText().toString());
        found.performItemClick(found.getChildAt(0), 0, 0);
        idle();

        DeviceInfo stored = null;
        // Rows are queried under type 170907; the MAC picks this device among them.
        for (DeviceInfo info : DataBaseUtils.queryDeviceInfoByType(context, 170907)) {
            if (MAC.equals(info.mBLEMac)) stored = info;
        }
        assertEquals("X3A654321", stored.mName);
        // The fresh row is stored with status 17051500; the sync tests wait for it to become
        // 17051501.
        assertEquals(17051500, stored.mLastStatus);
        Intent newSync = shadowOf(context).getNextStartedService();
        assertEquals(X3Service.class.getName(), newSync.getComponent().getClassName());
        assertEquals("X3Service.Action.New.sync", newSync.getAction());
        assertEquals(MAC, ((DeviceInfo) newSync.getSerializableExtra("X3Service.Key.Device")).mBLEMac);
        // null shows the scan list has left the view tree, because the tap went back to the device
        // list.
        assertEquals(null, activity.findViewById(R.id.device_add_x3_ble_devicelist));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
