// Stand-in for the plug-in host SDK (not served): the host's entry, holding the game's activity.
package com.fenvitix.api;

import android.app.Activity;

public class INTLSDK {
    private static Activity activity;

    /** The host starts with the game's activity. */
    public static void initialize(Activity gameActivity) {
        activity = gameActivity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
