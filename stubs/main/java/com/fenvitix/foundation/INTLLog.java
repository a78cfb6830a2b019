// Stand-in for the plug-in host SDK (not served): the host's log, to Android's log.
package com.fenvitix.foundation;

import android.util.Log;

public class INTLLog {
    private static final String TAG = "INTL";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
