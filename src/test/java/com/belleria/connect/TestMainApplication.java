package com.belleria.connect;

import com.belleria.connect.db.DataBase;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import java.lang.reflect.Field;

/**
 * The host's part: Robolectric runs all tests in one process but creates the application anew for
 * each test (it picks this class by its name). LeakCanary may be installed once per process, so its
 * install is forgotten here, as a new process would start without it. The same holds for the
 * database that db.DataBase keeps open in static fields: a new process opens its own, so each test
 * reaches the database of its own application.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        try {
            for (String name : new String[]{"mDatabaseHelper", "mDB"}) {
                Field field = DataBase.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
