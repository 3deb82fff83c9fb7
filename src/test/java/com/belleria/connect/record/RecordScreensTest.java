/*
 * Drives the records screens with a ride written by TestRide. A FitService instance is bound by
 * hand and MainActivity opens Records from the drawer. A download broadcast then reaches
 * FitReceiver, and the FitService that it starts is run until the ride's record exists. The tests
 * check the list row, the day total and deletion by long press, and the detail screen's tabs, map
 * polyline, laps and speed chart. Three shadows let the real TabHost run and build each tab's
 * activity.
 */
package com.belleria.connect.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belleria.connect.FitService;
import com.belleria.connect.MainActivity;
import com.belleria.connect.PrivacyPolicyActivity;
import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.db.DataBaseUtils;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Records from the drawer: a ride a device downloaded shows in the list on its day, opens its
 * summary, map track, laps and a chart, and is deleted with a long press.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordScreensTest.RealTabHost.class, RecordScreensTest.RealTabSpec.class, RecordScreensTest.TabActivities.class})
public class RecordScreensTest {

    /** Robolectric's own TabHost shadow only lists the tabs; with these two the real TabHost runs. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // An empty shadow, so every TabSpec method runs its real code.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The host's part: a tab's activity is built by Robolectric, which can't launch it through ActivityThread. */
    @Implements(LocalActivityManager.class)
    public static class TabActivities {
        /**
         * The shadowed manager, read only for its mParent field.
         */
        @RealObject private LocalActivityManager manager;
        /**
         * One activity per tab id, so repeated starts of a tab return the same window instead of
         * building a new activity.
         */
        private final Map<String, Activity> started = new HashMap<>();

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            if (!started.containsKey(id)) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> tab = Robolectric.buildActivity(type, intent);
                // The parent is set before create, so that the tab activity already has it during
                // onCreate.
                shadowOf(tab.get()).setParent(ReflectionHelpers.getField(manager, "mParent"));
                started.put(id, tab.create().start().postCreate(null).resume().get());
            }
            return started.get(id).getWindow();
        }
    }

    private Context app;
    // The fixed start time of the ride that the tests write and then look for in the titles and
    // rows.
    private final Date start = new Date(1700000000000L);
    private File fit;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Marks the privacy policy as agreed before any MainActivity is built.
        app.getSharedPreferences(PrivacyPolicyActivity.PREFERENCES_PRIVACY_SETTING, Context.MODE_PRIVATE)
                .edit().putBoolean(PrivacyPolicyActivity.PREFERENCES_KEY_PRIVACY_POLICY, true).commit();
        // The nanoTime suffix gives each setUp its own file path under ble/downloaded, so each
        // path and its record are new.
        fit = new File(app.getExternalFilesDir(null), "ble/downloaded/ride_" + System.nanoTime() + ".fit");
    }

    // Runs the main looper ten times with 100 ms sleeps in between, about 1 s, so that work from
    // other threads can post back. A last idle then runs whatever the final sleep let them post.
    // An interrupt returns early without that last idle.
    static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The device's download message goes through MainActivity's FitReceiver; the host runs the service it starts. */
    private void downloadRide(MainActivity main) {
        TestRide.write(fit, start);
        // The broadcast carries only the action, no extras.
        main.sendBroadcast(new Intent("BLEService.New.File.Downloaded"));
        settle();
        Intent started;
        // Drains every recorded service start and runs FitService only for those with the download
        // action. Other starts are dropped.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("BLEService.New.File.Downloaded".equals(started.getAction())) {
                Robolectric.buildService(FitService.class, started).create().startCommand(0, 1);
            }
        }
        // Settles up to 100 times, roughly 100 s at most, until the record for this file's path
        // exists.
        for (int i = 0; i < 100 && DataBaseUtils.queryRecordByDataPath(app, fit.getPath()) == null; i++) {
            settle();
        }
        // One more settle, so that the list picks up the new record.
        settle();
    }

    private MainActivity openRecords() {
        // The host's part: RecordFragment binds FitService, which Robolectric doesn't run itself.
        FitService service = Robolectric.buildService(FitService.class).create().get();
        // Binding FitService then hands back this instance's binder.
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FitService.class), service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Opens Records from the drawer, as a user would.
        nav.getMenu().performIdentifierAction(R.id.nav_record, 0);
        settle();
        assertNotNull(main.getFragmentManager().findFragmentByTag(RecordFragment.TAG));
        return main;
    }

    @Test
    public void downloadedRideIsListedOnItsDayAndDeleted() {
        MainActivity main = openRecords();
        downloadRide(main);

        ListView list = main.findViewById(R.id.recordListView);
        RecordListViewAdapter adapter = (RecordListViewAdapter) list.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        // The row shows the formatted value, a space and the unit: 95 m in whatever format Utils
        // gives.
        assertEquals(Utils.getFormatDistance_Value(TestRide.DISTANCE) + " " + Utils.getFormatDistance_Unit(TestRide.DISTANCE),
                ((TextView) row.findViewById(R.id.distanceTV)).getText().toString());
        // The durationTV field of the row holds the ride's start as HH:mm.
        assertEquals(Utils.getDateTime("HH:mm", start.getTime()),
                ((TextView) row.findViewById(R.id.durationTV)).getText().toString());
        // The fragment's distance header sums the one ride, so it equals TestRide.DISTANCE.
        assertEquals(Utils.getDistance(TestRide.DISTANCE),
                ((TextView) main.findViewById(R.id.Record_FragmentDistance)).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        settle();
        // The long press shows a DialogFragment tagged "Delete", and its positive button confirms.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("Delete");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertNull(DataBaseUtils.queryRecordByDataPath(app, fit.getPath()));
        assertFalse(fit.exists());
        // The same adapter instance must now be empty.
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void rideDetailShowsSummaryTrackLapsAndChart() {
        MainActivity main = openRecords();
        downloadRide(main);
        ListView list = main.findViewById(R.id.recordListView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Clicking a row only records the intent, which is then used to build the detail activity.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), detail.getComponent().getClassName());

        RecordDetailActivity activity = Robolectric.buildActivity(RecordDetailActivity.class, detail).setup().get();
        settle();
        assertEquals(Utils.getDateTime("yyyy-MM-dd HH:mm", start.getTime()),
                ((TextView) activity.findViewById(R.id.tvToolbarTitle)).getText().toString());
        // The detail screen has three tabs: summary, map and laps, in that order.
        assertEquals(3, RecordDetailActivity.tabHost.getTabWidget().getTabCount());

        // Summary: the distance row.
        ListView summary = RecordDetailActivity.tabHost.getCurrentView().findViewById(R.id.summary_list);
        TextView distanceText = summary.getAdapter().getView(0, null, summary).findViewById(R.id.summary_text1);
        assertTrue(distanceText.getText().toString().contains(Utils.getFormatDistance_Value(TestRide.DISTANCE)));

        // Map: the track drawn from the ride's positions.
        RecordDetailActivity.tabHost.setCurrentTab(1);
        settle();
        FrameLayout mapLayout = RecordDetailActivity.tabHost.getCurrentView().findViewById(R.id.maplayout);
        // A one-slot array, so that the async map callback can hand back the map.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapLayout.getChildAt(0)).getMapAsync(googleMap -> map[0] = googleMap);
        settle();
        assertEquals(1, map[0].getPolylines().size());
        // One polyline with a point for each of the 20 records.
        assertEquals(TestRide.RECORDS, map[0].getPolylines().get(0).getPoints().size());

        // Laps.
        RecordDetailActivity.tabHost.setCurrentTab(2);
        settle();
        ListView laps = RecordDetailActivity.tabHost.getCurrentView().findViewById(R.id.number_of_turns_list);
        // Two laps of 10 records each.
        assertEquals(2, laps.getAdapter().getCount());
        // The total time is TestRide.ELAPSED, 19 s.
        assertEquals("00:00:19", ((TextView) RecordDetailActivity.tabHost.getCurrentView().findViewById(R.id.time_total)).getText().toString());

        // Chart of the speed row, closed again with back.
        RecordDetailActivity.tabHost.setCurrentTab(0);
        settle();
        summary = RecordDetailActivity.tabHost.getCurrentView().findViewById(R.id.summary_list);
        // Row 2 of the summary is taken as the speed row, and clicking it shows the time chart
        // fragment.
        summary.performItemClick(summary.getAdapter().getView(2, null, summary), 2, 2);
        settle();
        RecordChartTimeFragment chart = (RecordChartTimeFragment) activity.getFragmentManager()
                .findFragmentByTag(RecordChartTimeFragment.TAG);
        ListView charts = chart.getView().findViewById(R.id.chartList_km);
        assertEquals(1, charts.getAdapter().getCount());
        // Back pops the chart fragment again.
        activity.onBackPressed();
        settle();
        assertNull(activity.getFragmentManager().findFragmentByTag(RecordChartTimeFragment.TAG));
    }
}
