package com.belleria.connect;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

/**
 * The host's part: Robolectric runs all tests in one process but creates the application anew for
 * each test (it picks this class by its name). LeakCanary may be installed once per process, so its
 * install is forgotten here, as a new process would start without it.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        super.onCreate();
    }
}
