/*
 * Drives the settings screens under Robolectric and checks each one by what it changes elsewhere.
 * A units change is read back through the record list's distance text, and a map type tap through
 * the stored preference and the row's radio button. The user guide is checked by its page count
 * and title, and the sync log by a route and cache-file row written to the database before the log
 * screen opens. One test runs these steps in order, so the units tap falls between the two
 * distance checks.
 */
package com.belleria.connect.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belleria.connect.R;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.MyRoute;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.record.RecordData;
import com.belleria.connect.record.RecordListViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

/**
 * The settings screens. Units change how a ride's distance reads in the record list, the map
 * type is what the map screens read, the user guide and the sync log open.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds the row's view fresh from the adapter and passes the position as both position and
     * id, so the list's item click listener runs as for a real tap without laid-out child views.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Renders row 0 of a one-ride RecordListViewAdapter, so the text reflects whatever unit is
     * stored at the moment of the call.
     */
    private static String rideDistance(Context context, RecordData ride) {
        RecordListViewAdapter adapter = new RecordListViewAdapter(context, Collections.singletonList(ride));
        return ((TextView) adapter.getView(0, null, new FrameLayout(context)).findViewById(R.id.distanceTV)).getText().toString();
    }

    @Test
    public void unitsMapTypeIntroAndLog() {
        Context context = RuntimeEnvironment.getApplication();
        RecordData ride = new RecordData();
        // 16093.44 metres: divided by 1000 it reads 16.09 km, and the same value reads 10.00 mi
        // once Miles is stored.
        ride.distance = 16093.44f;
        ride.startTime = new Date(1700000000000L);
        // Checked before the units screen opens, so this is the reading under the unit stored
        // before the test changes anything.
        assertEquals("16.09 km", rideDistance(context, ride));

        // Units: the stored unit is preselected, a tap on Miles stores it.
        UnitSwitchActivity units = Robolectric.buildActivity(UnitSwitchActivity.class).setup().get();
        // Runs tasks posted to the main looper during setup before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView unitList = units.findViewById(R.id.list);
        tapRow(unitList, 1);
        assertEquals("Miles", Utils.getUnitSwitchType(context));
        assertEquals("10.00 mi", rideDistance(context, ride));

        // Map type: OSM is what the route planning screens now read.
        MapSwitchActivity maps = Robolectric.buildActivity(MapSwitchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Read after the map screen opened and before any tap, so Google is the value in place at
        // that point.
        assertEquals("Google", Utils.getMapSwitchType(context));
        ListView mapList = maps.findViewById(R.id.list);
        tapRow(mapList, 1);
        assertEquals("OSM", Utils.getMapSwitchType(context));
        // A newly built view for row 1 shows the checked radio button, so the checked state comes
        // from the adapter's data, not from the view that was tapped.
        assertTrue(((RadioButton) mapList.getAdapter().getView(1, null, mapList).findViewById(R.id.id_select)).isChecked());

        // User guide: six pages under its title.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(6, ((ViewPager) intro.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(context.getString(R.string.setting_user_guide),
                ((TextView) intro.findViewById(R.id.tvToolbarTitle)).getText().toString());

        // Sync log: a route sent to a device is listed with the device's name.
        MyRoute route = new MyRoute();
        route.setId("r1");
        route.setType("X");
        route.setName("Lake loop");
        DataBaseUtils.insertRoute(context, route);
        DataBaseUtils.insertCacheFile(context, "X", "r1", "r1.xpr", "X2 Bike", "AA:BB");
        // The cache file is marked succeeded under the same file name and device address it was
        // inserted with; the log row then shows the route's name and the device name given on
        // insert.
        DataBaseUtils.updateSucceededCacheFile(context, "r1.xpr", "AA:BB");
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        assertEquals(context.getString(R.string.setting_history),
                ((TextView) log.findViewById(R.id.tvToolbarTitle)).getText().toString());
        ListView logList = log.findViewById(R.id.list);
        // Exactly one row, for the single route sent to the one device.
        assertEquals(1, logList.getAdapter().getCount());
        android.view.View row = logList.getAdapter().getView(0, null, logList);
        assertEquals("Lake loop", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("X2 Bike", ((TextView) row.findViewById(R.id.tv_context2)).getText().toString());
    }
}
