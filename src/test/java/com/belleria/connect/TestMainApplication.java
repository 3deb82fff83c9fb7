package com.belleria.connect;

import com.belleria.connect.db.DataBase;
import com.belleria.connect.device.x2.X2HandleService;
import com.belleria.connect.device.x2.X2Manager;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The host's part: Robolectric runs all tests in one process but creates the application anew for
 * each test (it picks this class by its name), with a new data folder. LeakCanary may be installed
 * once per process, DataBase keeps its connection in static fields, and X2Manager and
 * X2HandleService keep the listeners of every screen opened before, so all are forgotten here, as a
 * new process would start without them.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        try {
            for (String name : new String[]{"mDatabaseHelper", "mDB"}) {
                Field f = DataBase.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
            Field manager = X2Manager.class.getDeclaredField("mX2Manager");
            manager.setAccessible(true);
            manager.set(null, null);
            Field listeners = X2HandleService.class.getDeclaredField("mX2ServiceListenerList");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
