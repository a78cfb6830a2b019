/*
 * Stand-in for the DataDome SDK's resource ids (see DataDomeSDK).
 */
package co.datadome.sdk;

import android.view.View;

public final class R {
    private R() {
    }

    public static final class id {
        /** The captcha page's web view. */
        public static final int webView = View.generateViewId();

        private id() {
        }
    }
}
