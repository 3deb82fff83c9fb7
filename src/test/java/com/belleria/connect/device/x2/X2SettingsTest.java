package com.belleria.connect.device.x2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belleria.connect.R;
import com.melnevel.blelib.bean.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** J20: the X2 settings screens read the device's values, change one and read it back changed. */
@RunWith(RobolectricTestRunner.class)
public class X2SettingsTest {
    private X2Host host;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new X2Host("X2-0043", "C0:11:22:33:44:66");
        host.connectAndBond();
        host.bindHandleService();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static boolean selected(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null && ((ImageView) holder.itemView.findViewById(R.id.imgIcon)).getDrawable() != null;
    }

    @Test
    public void unitsScreenReadsChangesAndRereadsTheDeviceUnit() throws Exception {
        ActivityController<UnitsActivity> screen = Robolectric.buildActivity(UnitsActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        assertTrue(X2Host.waitFor(() -> list.getAdapter() != null && selected(list, 0), 10000));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(X2Host.waitFor(() -> host.x2.units.get(Config.UNIT_ITEM.enum_UNIT_ITEM_DISTANCE)
                == Config.UNIT_TYPE.enum_UNIT_TYPE_INCH, 10000));
        screen.pause().stop().destroy();

        ActivityController<UnitsActivity> again = Robolectric.buildActivity(UnitsActivity.class).setup();
        RecyclerView list2 = again.get().findViewById(R.id.recycler_view);
        assertTrue(X2Host.waitFor(() -> list2.getAdapter() != null && selected(list2, 1), 10000));
        again.pause().stop().destroy();
    }
}
