/*
 * Tests WebViewManager's embedded and fullscreen web views, WebViewUrlLoader's handling of links,
 * and WebViewActivity's navigation bar, file chooser and result. Robolectric's shadow WebView
 * never loads a page. The load helper therefore calls the client callbacks in the order a real
 * engine reports them. Embedded web views are found by walking the game window's view tree.
 * Fullscreen screens are reached by driving the host until WebViewActivity is on top.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.core.view.children
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.MSDKConfigs
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.CenterDisplayRect
import com.ixtefen.sdk.android.model.LogMessage
import com.ixtefen.sdk.android.webview.manager.WebViewFullscreenListener
import com.ixtefen.sdk.android.webview.manager.WebViewManager
import com.ixtefen.sdk.android.webview.model.WebViewFullscreenParams
import com.ixtefen.sdk.android.webview.model.WebViewParams
import com.ixtefen.sdk.android.webview.ui.R
import com.ixtefen.sdk.android.webview.ui.WebViewActivity
import host.AndroidHost
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewTest {

    private lateinit var game: Activity
    /**
     * The URL is built from the fake server's address, so each test uses that server's form page.
     */
    private val page get() = AndroidHost.server.url + "/registration/form"

    @Before
    fun boot() {
        AndroidHost.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Collects every InternalWebView depth-first, starting from the given view and including the
     * view itself.
     */
    private fun webViews(view: View): List<InternalWebView> =
        listOfNotNull(view as? InternalWebView) + ((view as? ViewGroup)?.children?.flatMap { webViews(it) }?.toList() ?: emptyList())

    /** The page loads as the browser engine reports it: started, all in, finished. */
    private fun load(webView: WebView, url: String) {
        // The order is page started, then progress 100, then page finished. With progress at 100,
        // getLoadingProgressPercentage reports 1.0.
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webChromeClient!!.onProgressChanged(webView, 100)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
    }

    @Test
    fun webViewOverTheGameIsShownRunsScriptsLogsAndCloses() {
        val manager = WebViewManager(game)
        // deferredDisplay keeps the web view hidden until its page has loaded.
        val id = manager.open(page, CenterDisplayRect(300, 200), WebViewParams(deferredDisplay = true))
        val logs = mutableListOf<LogMessage>()
        manager.setLogListener(id, true) { logs += it }
        // single() asserts that exactly one web view was added to the game window.
        val webView = webViews(game.window.decorView).single()
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        // Hidden until its page has loaded
        assertFalse(manager.isShowing(id))
        load(webView, page)
        assertTrue(manager.isShowing(id))
        assertEquals(1.0, manager.getLoadingProgressPercentage(id), 0.0)

        manager.hide(id)
        // Hiding sets the web view to GONE rather than removing it.
        assertEquals(View.GONE, webView.visibility)
        manager.show(id)
        manager.reload(id)
        // The reload reaches the web view exactly once.
        assertEquals(1, shadowOf(webView).reloadInvocations)

        var script: Result<String>? = null
        manager.runJavascript(id, "document.title") { script = it }
        assertEquals("document.title", shadowOf(webView).lastEvaluatedJavascript)
        // The shadow keeps the last evaluation's callback. Firing it shows that the raw JSON
        // value, quotes included, is passed on unchanged.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"Form\"")
        assertEquals(Result.Success("\"Form\""), script)
        var missing: Result<String>? = null
        // An id with no open web view reports a failure through the callback.
        manager.runJavascript(id + 100, "1") { missing = it }
        assertTrue(missing is Result.Failure)

        // The page's console reaches the listener when debug logging is on
        MSDK.configs = MSDKConfigs.Builder().overrideHost(AndroidHost.server.url).overrideOAuthHost(AndroidHost.server.url).setDebugEnable(true).build()
        webView.webChromeClient!!.onConsoleMessage(ConsoleMessage("hello from the page", "form.js", 3, ConsoleMessage.MessageLevel.WARNING))
        // A WARNING console message arrives as a WARNING log carrying the page's text.
        assertTrue(logs.any { it.severity == LogMessage.Severity.WARNING && "hello from the page" in it.toString() })

        manager.clearCookies()
        manager.clearCaches()
        // Clearing the cache happens later, so the host is idled until the shadow records it.
        AndroidHost.idleUntil { shadowOf(webView).wasClearCacheCalled() }
        manager.close(id)
        // Closing detaches the web view, and its id then gives an empty load URL.
        assertNull(webView.parent)
        assertEquals("", manager.getLoadUrl(id))
    }

    @Test
    fun screenshotOfAWebViewIsSavedToAFile() {
        val manager = WebViewManager(game)
        val id = manager.open(page, CenterDisplayRect(100, 100), WebViewParams())
        // Laid out first, as the screen shows it
        AndroidHost.idle()
        // On success the result is the path of the saved file.
        var shot: Result<String>? = null
        manager.captureScreenshot(id) { shot = it }
        AndroidHost.idleUntil { shot != null }
        // The file must not be empty, which shows that pixels were written.
        assertTrue(File(shot!!.unwrap()).length() > 0)
    }

    @Test
    fun linksToTheStoreOtherAppsAndSchemesLeaveTheWebView() {
        val loader = WebViewUrlLoader()
        val webView = WebView(game)
        val started = shadowOf(game.application)
        assertTrue(loader.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.example.other"))
        assertEquals("market://details?id=com.example.other", started.nextStartedActivity.dataString)
        assertTrue(loader.shouldOverrideUrlLoading(webView, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"))
        assertEquals("com.example.scanner", started.nextStartedActivity.`package`)
        // Other schemes are opened with ACTION_VIEW on the URI as given.
        assertTrue(loader.shouldOverrideUrlLoading(webView, "mailto:help@example.com"))
        assertEquals(Intent.ACTION_VIEW to "mailto:help@example.com", started.nextStartedActivity.let { it.action to it.dataString })
        // Other web pages stay in the web view
        assertFalse(loader.shouldOverrideUrlLoading(webView, "https://example.com/page"))
    }

    @Test
    fun fullscreenWebViewHasItsNavigationBarFileChooserAndResult() {
        var result: ActivityResult? = null
        var closeClicks = 0
        // The callback receives the screen's ActivityResult once it closes.
        WebViewActivity.start(game, page, WebViewFullscreenParams(horizontalNavigationBar = false)) { result = it }
        // Drives the host until the fullscreen screen is the top activity.
        AndroidHost.drive(game) { AndroidHost.top<WebViewActivity>() != null }
        val screen = AndroidHost.top<WebViewActivity>()!!
        screen.setListener(object : WebViewFullscreenListener {
            override fun onCloseButtonClick() {
                closeClicks++
            }
        })
        val webView = screen.webview
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        // The back button follows the page history
        assertFalse(screen.requireViewById<View>(R.id.btn_back).isEnabled)
        // Two history entries are added, but the back button is refreshed only when a load is
        // reported.
        shadowOf(webView).pushEntryToHistory("$page?step=2")
        shadowOf(webView).pushEntryToHistory("$page?step=3")
        load(webView, "$page?step=3")
        assertTrue(screen.requireViewById<View>(R.id.btn_back).isEnabled)

        // A page asks for a file; the picker's answer goes back to it
        var files: Array<Uri>? = null
        // Minimal chooser parameters for a single image, with capture off.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        shadowOf(game.packageManager).addActivityIfNotPresent(android.content.ComponentName("com.example.files", "Picker"))
        shadowOf(game.packageManager).addIntentFilterForActivity(
            android.content.ComponentName("com.example.files", "Picker"),
            android.content.IntentFilter(Intent.ACTION_GET_CONTENT).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") },
        )
        webView.webChromeClient!!.onShowFileChooser(webView, ValueCallback { files = it }, params)
        // The screen starts the picker for a result. Feeding back a data Uri delivers that Uri to
        // the page's callback.
        val request = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/1")))
        assertEquals(listOf(Uri.parse("content://files/1")), files!!.toList())

        // Closing calls the listener once, finishes the screen with RESULT_OK and reports no
        // error.
        screen.requireViewById<View>(R.id.btn_close).performClick()
        AndroidHost.drive(game) { result != null }
        assertEquals(1, closeClicks)
        assertEquals(Activity.RESULT_OK, result!!.resultCode)
        assertNull(WebViewActivity.getError(result!!))
    }

    @Test
    fun fullscreenWebViewStartedWithoutACallbackCloses() {
        val manager = WebViewManager(game)
        // The screen from this launch finishes right away; the drive below waits until no started
        // activity is pending.
        val closedId = manager.openFullscreen("", WebViewFullscreenParams())
        AndroidHost.drive(game) { shadowOf(game).peekNextStartedActivity() == null }
        val id = manager.openFullscreen(page, WebViewFullscreenParams())
        // Waits until a WebViewActivity is on top and not finishing.
        AndroidHost.drive(game) { AndroidHost.top<WebViewActivity>()?.isFinishing == false }
        assertEquals(page, manager.getLoadUrl(id))
        // The closed screen's launch binds no later screen
        assertEquals("", manager.getLoadUrl(closedId))
        val screen = AndroidHost.top<WebViewActivity>()!!
        screen.requireViewById<View>(R.id.btn_close).performClick()
        // The close button finishes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun html5VideoGoesFullscreenAndBack() {
        val manager = WebViewManager(game)
        manager.open(page, CenterDisplayRect(300, 200), WebViewParams())
        val webView = webViews(game.window.decorView).single()
        val video = FrameLayout(game)
        // Showing a custom view attaches the given view, and hiding it detaches that view again.
        webView.webChromeClient!!.onShowCustomView(video) {}
        assertTrue(video.parent != null)
        webView.webChromeClient!!.onHideCustomView()
        assertNull(video.parent)
    }
}
