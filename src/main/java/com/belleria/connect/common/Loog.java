/*
 * Wraps android.util.Log so every call is dropped unless DEBUG_BASEAGEMNT is true; the
 * one-argument forms log under TAG.
 */
package com.belleria.connect.common;

import android.util.Log;

/**
 * Logs utility class
 * <p><p>
 */
public class Loog {

    public static String TAG = "com.belleria.connect";

    /**
     * Public and non-final, so any code can switch all logging here off or back on at run time.
     */
    public static boolean DEBUG_BASEAGEMNT = true;

    static public void d(String message) {

        if (DEBUG_BASEAGEMNT) {
            Log.d(TAG, message);
        }
    }

    static public void d(String tag, String message) {

        if (DEBUG_BASEAGEMNT) {
            Log.d(tag, message);
        }
    }

    static public void i(String tag, String message) {

        if (DEBUG_BASEAGEMNT) {
            Log.i(tag, message);
        }
    }

    static public void e(String tag, String message) {
        if (DEBUG_BASEAGEMNT) {
            Log.e(tag, message);
        }
    }

    static public void v(String message){

        if (DEBUG_BASEAGEMNT){
            Log.v(TAG, message);
        }
    }
}
