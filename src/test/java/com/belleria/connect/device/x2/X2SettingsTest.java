/*
 * Walks the X2 settings screens of DeviceSettingActivity's detail view against a bonded StandInX2:
 * each step puts values on the device, opens a screen through its row, waits until the screen
 * shows the device's values, changes one through the UI and checks the device, often reopening the
 * screen to check the value is read back. The helpers open, next, row, selected, enter and confirm
 * stand in for a user's taps. Every wait goes through X2Host.waitFor, because screen contents and
 * device writes arrive asynchronously. The steps share the single connection and handle service
 * set up before each test.
 */
package com.belleria.connect.device.x2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.R;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceSettingActivity;
import com.belleria.connect.stub.device.StandInX2;
import com.melnevel.blelib.bean.Config;
import com.melnevel.blelib.bean.Training;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The X2 settings screens, opened from the X2 detail screen, read the device's values and change them. */
@RunWith(RobolectricTestRunner.class)
public class X2SettingsTest {
    private X2Host host;
    /**
     * The detail screen of the stored X2; every settings screen is opened from one of its rows.
     */
    private DeviceSettingActivity detail;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new X2Host("X2-0043", "C0:11:22:33:44:66");
        host.connectAndBond();
        // Bound before the detail screen is built, so its bindService finds the running handle
        // service.
        host.bindHandleService();
        Intent intent = new Intent(host.context, DeviceSettingActivity.class);
        intent.putExtra("Target", "Detail");
        // Passes the first stored device of type 201230, the one connectAndBond inserted.
        intent.putExtra("DeviceInfo", DataBaseUtils.queryDeviceInfoByType(host.context, 201230).get(0));
        detail = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private ActivityController<Activity> open(int row) throws Exception {
        detail.findViewById(row).performClick();
        // Throws a NullPointerException in next if the row click started no activity.
        return next(detail);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is loaded from the started Intent's component name, hence the unchecked cast;
        // setup runs the screen through create, start and resume.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
    }

    private static boolean selected(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row counts as selected when its icon has a drawable; a row not yet laid out has no
        // holder and counts as unselected.
        return holder != null && ((ImageView) holder.itemView.findViewById(R.id.imgIcon)).getDrawable() != null;
    }

    private static View row(RecyclerView list, int position) {
        // Throws if the row is not bound yet, so callers wait for the holder first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void enter(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        // The screens act on the done action, so setting the text alone changes nothing on the
        // device.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Taps the positive button of the dialog the screen shows. */
    private static void confirm() throws InterruptedException {
        // Waits up to ten seconds for a showing dialog, since screens open it asynchronously.
        assertTrue(X2Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void eachSettingsScreenReadsChangesAndRereadsTheDevice() throws Exception {
        // units
        ActivityController<Activity> screen = open(R.id.units_layout);
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        // Position 0 must be selected first, matching the device's initial units.
        assertTrue(X2Host.waitFor(() -> list.getAdapter() != null && selected(list, 0), 10000));

        // Position 1 is expected to set the distance unit to inches on the device.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(X2Host.waitFor(() -> host.x2.units.get(Config.UNIT_ITEM.enum_UNIT_ITEM_DISTANCE)
                == Config.UNIT_TYPE.enum_UNIT_TYPE_INCH, 10000));
        // Destroyed and reopened below, so the selection on position 1 must come from a fresh read
        // of the device.
        screen.pause().stop().destroy();

        ActivityController<Activity> again = open(R.id.units_layout);
        RecyclerView list2 = again.get().findViewById(R.id.recycler_view);
        assertTrue(X2Host.waitFor(() -> list2.getAdapter() != null && selected(list2, 1), 10000));
        again.pause().stop().destroy();

        // user data: the FTP typed and confirmed
        ActivityController<Activity> fitness = open(R.id.fitness_layout);
        EditText ftp = fitness.get().findViewById(R.id.etFTP);
        // The field first shows the device's value, 200.
        assertTrue(X2Host.waitFor(() -> "200".equals(ftp.getText().toString()), 10000));
        enter(ftp, "250");
        // The FTP typed in the field must reach the device as 250.
        assertTrue(X2Host.waitFor(() -> host.x2.userData.getSectionData().getFTP() == 250, 10000));
        fitness.pause().stop().destroy();
        EditText ftp2 = open(R.id.fitness_layout).get().findViewById(R.id.etFTP);
        assertTrue(X2Host.waitFor(() -> "250".equals(ftp2.getText().toString()), 10000));

        // language: the second pack the device has
        host.x2.installedLanguagePacks.add(Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_GERMAN);
        RecyclerView languages = open(R.id.language_setting_layout).get().findViewById(R.id.recycler_view);
        assertTrue(X2Host.waitFor(() -> languages.getAdapter() != null && selected(languages, 0)
                && languages.getAdapter().getItemCount() == 2, 10000));
        row(languages, 1).performClick();
        // Starts any X2Service intents the click sent, which nothing else would start.
        host.runStartedServices();
        assertTrue(X2Host.waitFor(() -> host.x2.language == Config.LANGUAGE_TYPE.enum_LANGUAGE_TYPE_GERMAN, 10000));
        RecyclerView languages2 = open(R.id.language_setting_layout).get().findViewById(R.id.recycler_view);
        assertTrue(X2Host.waitFor(() -> languages2.getAdapter() != null && selected(languages2, 1), 10000));

        // smart notifications: the main switch
        open(R.id.smart_notification_setting_layout).get().findViewById(R.id.layoutSwitch).performClick();
        // A fresh screen must show the switch on, so the change was kept and read back.
        assertTrue(((SwitchCompat) open(R.id.smart_notification_setting_layout).get().findViewById(R.id.switcher)).isChecked());

        // alerts: the ride time alert's time, in minutes
        Activity alerts = open(R.id.alert_setting_layout).get();
        RecyclerView alertList = alerts.findViewById(R.id.recycler_view);
        // Waits for all five alert rows and a bound first row before tapping it.
        assertTrue(X2Host.waitFor(() -> alertList.getAdapter() != null && alertList.getAdapter().getItemCount() == 5
                && alertList.findViewHolderForAdapterPosition(0) != null, 10000));
        row(alertList, 0).performClick();
        EditText time = next(alerts).get().findViewById(R.id.layoutTime).findViewById(R.id.etCondition);
        // The field shows minutes: 60.
        assertEquals("60", time.getText().toString());
        enter(time, "90");
        // 90 minutes entered is stored on the device in seconds: 90 * 60 = 5400.
        assertTrue(X2Host.waitFor(() -> host.x2.alarms.getSetMsg(0).getValueMax() == 90 * 60, 10000));
        RecyclerView alertList2 = open(R.id.alert_setting_layout).get().findViewById(R.id.recycler_view);
        // The reopened list's first row text must begin with the new value, 90.
        assertTrue(X2Host.waitFor(() -> alertList2.findViewHolderForAdapterPosition(0) != null && ((TextView) row(alertList2, 0)
                .findViewById(R.id.tvContent)).getText().toString().startsWith("90 "), 10000));

        // pages: the first field of the device's page
        host.x2.pages.add(Config.page_msg.newBuilder().addData(257).addData(513).setPageName("Page1").build());
        Activity pages = open(R.id.page_setting_layout).get();
        RecyclerView pageList = pages.findViewById(R.id.recycler_page);
        assertTrue(X2Host.waitFor(() -> pageList.getAdapter().getItemCount() == 1
                && pageList.findViewHolderForAdapterPosition(0) != null, 10000));
        row(pageList, 0).performClick();
        Activity pageSetting = next(pages).get();
        RecyclerView fields = pageSetting.findViewById(R.id.recycler_field);
        assertTrue(X2Host.waitFor(() -> fields.findViewHolderForAdapterPosition(0) != null, 10000));
        row(fields, 0).performClick();
        // Peeked, not taken, so the request Intent stays queued for next while the test keeps it
        // to deliver the result.
        Intent pick = shadowOf(pageSetting).peekNextStartedActivityForResult().intent;
        Activity fieldSetting = next(pageSetting).get();
        RecyclerView choices = fieldSetting.findViewById(R.id.recycler);
        row(choices, 0).performClick();
        // A short pause between the two taps, its result ignored.
        X2Host.waitFor(() -> false, 100);
        row(choices, 1).performClick();
        // The field screen's result is handed back to the page screen explicitly, since nothing
        // delivers it on its own.
        shadowOf(pageSetting).receiveResult(pick, Activity.RESULT_OK, shadowOf(fieldSetting).getResultIntent());
        // The device's first page field must change from 257 to 258.
        assertTrue(X2Host.waitFor(() -> host.x2.pages.get(0).getData(0) == 258, 10000));

        // sensors: connect the one the device found
        host.x2.sensors.add(com.melnevel.blelib.bean.Sensor.sensor_data_message.newBuilder().setSensorKey("4711")
                .setSensorType(com.melnevel.blelib.bean.Sensor.SENSOR_TYPE.enum_SENSOR_TYPE_HRM).build());
        Activity sensors = open(R.id.sensor_layout).get();
        RecyclerView unpaired = sensors.findViewById(R.id.recycler_Unpaired);
        assertTrue(X2Host.waitFor(() -> unpaired.findViewHolderForAdapterPosition(0) != null, 10000));
        row(unpaired, 0).performClick();
        confirm();
        // Confirming the dialog must connect the sensor on the device.
        assertTrue(X2Host.waitFor(() -> host.x2.sensors.get(0).getSensorStatusType()
                == com.melnevel.blelib.bean.Sensor.SENSOR_STATUS_TYPE.enum_SENSOR_STATUS_TYPE_CONNECTED, 10000));
        RecyclerView paired = sensors.findViewById(R.id.recycler_Paired);
        // The paired list may take up to 20 seconds to show it.
        assertTrue(X2Host.waitFor(() -> paired.getAdapter().getItemCount() == 1, 20000));

        // activities on the device: delete one
        host.x2.activities.add(new StandInX2.Activity(1700000000L, new byte[64]));
        RecyclerView data = open(R.id.datalist_layout).get().findViewById(R.id.recycler);
        assertTrue(X2Host.waitFor(() -> data.findViewHolderForAdapterPosition(0) != null, 10000));
        row(data, 0).findViewById(R.id.imgIcon2).performClick();
        confirm();
        // The deletion must empty both the device's activity list and the screen's list.
        assertTrue(X2Host.waitFor(() -> host.x2.activities.isEmpty() && data.getAdapter().getItemCount() == 0, 10000));

        // workouts on the device: delete one
        host.x2.workouts.add(Training.training_list_message.newBuilder().setFileName("Intervals").setTrainingPeriod(3600).build());
        RecyclerView workouts = open(R.id.workout_list_layout).get().findViewById(R.id.recycler_view);
        assertTrue(X2Host.waitFor(() -> workouts.findViewHolderForAdapterPosition(0) != null, 10000));
        // The workout's delete icon, confirmed below, must remove it from the device.
        row(workouts, 0).findViewById(R.id.imgDelete).performClick();
        confirm();
        assertTrue(X2Host.waitFor(() -> host.x2.workouts.isEmpty(), 10000));
    }

    @Test
    public void leavingTheWeightFieldUneditedKeepsTheDevicesWeight() throws Exception {
        // The device's weight of 724 is shown as 72.4 in the field, one decimal place.
        host.x2.userData = host.x2.userData.toBuilder().setWeight(724).build();
        EditText weight = open(R.id.fitness_layout).get().findViewById(R.id.etWeight);
        // Waits until the field is filled from the device before focusing it.
        assertTrue(X2Host.waitFor(() -> weight.getText().length() > 0, 10000));
        weight.requestFocus();
        // Focus is gained and lost without typing, then half a second passes for any write it
        // would trigger.
        weight.clearFocus();
        X2Host.waitFor(() -> false, 500);
        // Neither the device's value nor the field's text may change.
        assertEquals(724, host.x2.userData.getWeight());
        assertEquals("72.4", weight.getText().toString());
    }

    @Test
    public void withoutTheBondNoSettingsScreenOpens() {
        // Destroying the services ends the bond the screens check for.
        host.close();
        detail.findViewById(R.id.units_layout).performClick();
        // No settings screen starts; a toast asking to connect first is shown instead.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(detail.getString(R.string.please_connect_first), ShadowToast.getTextOfLatestToast());
    }
}
