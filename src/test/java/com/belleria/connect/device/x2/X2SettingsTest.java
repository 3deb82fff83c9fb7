package com.belleria.connect.device.x2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.R;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.DeviceSettingActivity;
import com.melnevel.blelib.bean.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J20: the X2 settings screens, opened from the X2 detail screen, read the device's values and change them. */
@RunWith(RobolectricTestRunner.class)
public class X2SettingsTest {
    private X2Host host;
    private DeviceSettingActivity detail;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new X2Host("X2-0043", "C0:11:22:33:44:66");
        host.connectAndBond();
        host.bindHandleService();
        Intent intent = new Intent(host.context, DeviceSettingActivity.class);
        intent.putExtra("Target", "Detail");
        intent.putExtra("DeviceInfo", DataBaseUtils.queryDeviceInfoByType(host.context, 201230).get(0));
        detail = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> open(int row) throws Exception {
        detail.findViewById(row).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
    }

    private static boolean selected(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null && ((ImageView) holder.itemView.findViewById(R.id.imgIcon)).getDrawable() != null;
    }

    @Test
    public void unitsScreenReadsChangesAndRereadsTheDeviceUnit() throws Exception {
        ActivityController<Activity> screen = open(R.id.units_layout);
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        assertTrue(X2Host.waitFor(() -> list.getAdapter() != null && selected(list, 0), 10000));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(X2Host.waitFor(() -> host.x2.units.get(Config.UNIT_ITEM.enum_UNIT_ITEM_DISTANCE)
                == Config.UNIT_TYPE.enum_UNIT_TYPE_INCH, 10000));
        screen.pause().stop().destroy();

        ActivityController<Activity> again = open(R.id.units_layout);
        RecyclerView list2 = again.get().findViewById(R.id.recycler_view);
        assertTrue(X2Host.waitFor(() -> list2.getAdapter() != null && selected(list2, 1), 10000));
        again.pause().stop().destroy();
    }

    @Test
    public void withoutTheBondNoSettingsScreenOpens() {
        host.close();
        detail.findViewById(R.id.units_layout).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(detail.getString(R.string.please_connect_first), ShadowToast.getTextOfLatestToast());
    }
}
