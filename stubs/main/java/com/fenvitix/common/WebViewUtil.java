// Stand-in for the plug-in host's web-view module (not served): the service that keeps the game's
// process alive while the web view's process is shown.
package com.fenvitix.common;

public class WebViewUtil {
    /** Whether the keep-alive service runs; the web-view module starts it with a page. */
    public static volatile boolean keepAliveServiceRunning;

    public static void stopKeepAliveService() {
        keepAliveServiceRunning = false;
    }
}
