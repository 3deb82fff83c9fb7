// Stand-in for NoHttp's Logger: when debug is on, the client logs each request and answer under
// the tag.
package com.yanzhenjie.nohttp;

import android.util.Log;

public final class Logger {

    private static boolean debug;
    private static String tag = "NoHttp";

    private Logger() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setTag(String logTag) {
        tag = logTag;
    }

    static void d(String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
