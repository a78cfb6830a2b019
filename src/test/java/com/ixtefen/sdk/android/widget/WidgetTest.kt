/*
 * Tests two SDK widgets under Robolectric: the loading dialog and the internal web view. Before
 * each test, AndroidHost.start sets the app up as at process start, and then a plain Activity is
 * built and resumed to hold the widgets. The dialog test checks showing, dismissing, and that
 * destroying the activity closes a shown dialog. The web view test checks the two JavaScript
 * bridges and that a close through one reaches the listener and calls back into the page.
 */
package com.ixtefen.sdk.android.widget

import host.AndroidHost
import android.app.Activity
import com.ixtefen.sdk.android.jsInterface.MSDKJsInterface
import com.ixtefen.sdk.android.jsInterface.WebViewJsInterface
import com.ixtefen.sdk.android.webview.InternalWebView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class WidgetTest {

    private lateinit var controller: ActivityController<Activity>

    @Before
    fun boot() {
        // Runs before the activity is built, so the app's providers, permissions and SDK settings
        // are in place when it starts.
        AndroidHost.start()
        controller = Robolectric.buildActivity(Activity::class.java).setup()
    }

    @Test
    fun loadingDialogShowsAndGoesWithItsActivity() {
        val dialog = LoadingDialog(controller.get()).showSafely(respectConfig = true)
        assertTrue(dialog.isShowing)
        dialog.dismiss()
        assertFalse(dialog.isShowing)
        val again = LoadingDialog(controller.get()).showSafely(respectConfig = false)
        // Closes the activity as Android does, through pause, stop and destroy; the second dialog
        // must close with it, with no dismiss call.
        controller.pause().stop().destroy()
        assertFalse(again.isShowing)
    }

    @Test
    fun webViewGetsTheRegisteredJsInterfaces() {
        val activity = controller.get()
        val webView = InternalWebView(activity)
        activity.setContentView(webView)
        assertTrue(shadowOf(webView).getJavascriptInterface("msdk") is MSDKJsInterface)
        val bridge = shadowOf(webView).getJavascriptInterface("msdkWebView") as WebViewJsInterface
        var closed = false
        webView.setOnWindowCloseListener { closed = true }
        // The id and the function name given here are expected back in the page call checked last.
        bridge.close("7", "onClosed")
        // Runs any work that close posted to the main thread before the checks.
        AndroidHost.idle()
        assertTrue(closed)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("onClosed(\"7\", true)"))
    }
}
