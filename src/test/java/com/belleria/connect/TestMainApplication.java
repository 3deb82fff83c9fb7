package com.belleria.connect;

import com.belleria.connect.db.DataBase;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import java.lang.reflect.Field;

/**
 * The host's part: Robolectric runs all tests in one process but creates the application anew for
 * each test (it picks this class by its name), with a new data folder. LeakCanary may be installed
 * once per process, and DataBase keeps its connection in static fields, so both are forgotten here,
 * as a new process would start without them.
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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
