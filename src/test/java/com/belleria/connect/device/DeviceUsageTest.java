package com.belleria.connect.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.stub.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The usage of earlier days goes to the usage server with the devices' serials. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUsageTest {

    private final StandInServer server = new StandInServer();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void earlierUsageReachesServerAndTodayStays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;
        DataBaseUtils.insertUsage(context, "X3A1B2C3", yesterday);
        DataBaseUtils.insertUsage(context, "X5E-0042", yesterday);

        // A sync of today's device records its usage and sends what earlier days left.
        DeviceUsage.AddUsage(context, "X2-7");

        long until = System.currentTimeMillis() + 10000;
        while (DataBaseUtils.queryAllUsage(context).size() > 1 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        Map<String, List<String>> reported = server.usage();
        assertEquals(new HashSet<>(Arrays.asList("X3A1B2C3", "X5E-0042")), reported.keySet());
        assertEquals(DeviceUsage.LongToISO8601String(yesterday), reported.get("X3A1B2C3").get(0));

        // The server said success: the sent rows are gone, today's row waits for tomorrow.
        ArrayList<Object[]> left = DataBaseUtils.queryAllUsage(context);
        assertEquals(1, left.size());
        assertEquals("X2-7", left.get(0)[0]);

        // A second use today adds no row and sends nothing new.
        DeviceUsage.AddUsage(context, "X2-7");
        assertEquals(1, DataBaseUtils.queryAllUsage(context).size());
        assertTrue(server.usage().keySet().equals(reported.keySet()));
    }
}
