/*
 * Drives DeviceSettingActivity under Robolectric against the real DataBaseUtils tables. The first
 * test seeds one X5E row. It then walks the list, the detail, the sync switch, sync-now and a
 * long-press delete, checking views and rows after each step. The second test opens the activity
 * straight on its add screen through an intent extra. Screen changes run on the main looper, so
 * each navigation is followed by an idle before views are looked up again.
 */
package com.belleria.connect.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belleria.connect.R;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.wifi.WiFiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The stored devices are listed; one opens in its detail, syncs, changes a setting and is deleted. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {

    @Test
    public void storedDeviceOpensSyncsAndIsDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        // The row is written before the activity is built, so the list sees it at setup. With
        // status 17051501, the detail is expected to show the SyncOK string.
        DataBaseUtils.insertDevice(context, new DeviceInfo("X5E-0042", MyDevice.Type.X5E, "0a1b2c3d4e5f", null,
                true, false, false, 17051501, 1700000000000L));

        ActivityController<DeviceSettingActivity> controller = Robolectric.buildActivity(DeviceSettingActivity.class).setup();
        DeviceSettingActivity activity = controller.get();
        assertEquals(context.getString(R.string.Device_fragment_title_device_list), title(activity));
        ListView list = activity.findViewById(R.id.device_list_listView);
        // Robolectric lays out no list rows by itself; populateItems creates the child views so
        // getChildAt(0) returns a row.
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("X5E-0042", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());

        // Tap: the detail shows the device and its last sync.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("X5E-0042", ((TextView) activity.findViewById(R.id.device_detail_name)).getText().toString());
        assertEquals(context.getString(R.string.Device_status_SyncOK),
                ((TextView) activity.findViewById(R.id.device_detail_status)).getText().toString());

        // The data-sync switch is stored.
        SwitchCompat sync = activity.findViewById(R.id.device_detail_sync_switcher);
        // The switch starts checked for this row, and one click must write false back to the
        // database, read here through a fresh query.
        assertTrue(sync.isChecked());
        sync.performClick();
        assertFalse(DataBaseUtils.queryAllDevice(context).get(0).mDataSyncEnabled);

        // Sync now starts the X5E's WiFi sync and records its use.
        activity.findViewById(R.id.device_detail_sync_now).performClick();
        // getNextStartedService hands back started intents in order, so this is the first service
        // started since setup; the usage table must then hold exactly one row.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WiFiService.class.getName(), started.getComponent().getClassName());
        assertEquals("WiFiService.Action.Start.WiFi.Client", started.getAction());
        assertEquals(1, DataBaseUtils.queryAllUsage(context).size());

        // Back to the list; a long press offers Delete.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up and populated again after the back step, so the long press acts on
        // the list shown now.
        list = activity.findViewById(R.id.device_list_listView);
        shadowOf(list).populateItems();
        // Calling the listener with position 0 opens the choice dialog; its Delete entry is the
        // view with id choice_dialog_sync, checked by its text before the click.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View delete = dialog.findViewById(R.id.choice_dialog_sync);
        assertEquals(context.getString(R.string.Device_delete), ((TextView) delete).getText().toString());
        delete.performClick();
        // One click removes both the database row and the shown adapter item, with no idle in
        // between.
        assertEquals(0, DataBaseUtils.queryAllDevice(context).size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void addTargetOpensSeriesPicker() {
        // FRAGMENT_ADD under INTENT_KEY_TARGET_FRAGMENT opens the add screen instead of the list;
        // its series grid is expected to hold three entries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class)
                .putExtra(DeviceSettingActivity.INTENT_KEY_TARGET_FRAGMENT, DeviceSettingActivity.FRAGMENT_ADD);
        DeviceSettingActivity activity = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Device_fragment_title_device_add), title(activity));
        assertEquals(3, ((android.widget.GridView) activity.findViewById(R.id.device_series_gridView)).getAdapter().getCount());
    }

    /**
     * Both tests read the screen title from the toolbar's tvToolbarTitle TextView.
     */
    private static String title(DeviceSettingActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvToolbarTitle)).getText().toString();
    }
}
