/*
 * Hosts a full-screen web page opened through start(), which packs the URL and a
 * WebViewFullscreenParams into the intent. onCreate reads both back, from the saved-state bundle
 * when one exists or else from the intent, and finishes with an INVALID_PARAMETERS error when
 * either is missing. Otherwise it builds either the horizontal or the vertical navigation bar,
 * wires the buttons, and loads the URL. Page-load callbacks keep the back and forward buttons
 * enabled to match the web view history. The caller reads any error from the result with getError.
 */
package com.ixtefen.sdk.android.webview.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.ActivityCompat
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.exts.startActivitySafely
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.WebViewLoadCallback
import com.ixtefen.sdk.android.webview.WebViewUrlCallback
import com.ixtefen.sdk.android.webview.WebViewUrlLoader
import com.ixtefen.sdk.android.webview.manager.WebViewFullscreenListener
import com.ixtefen.sdk.android.webview.manager.WebViewLauncher
import com.ixtefen.sdk.android.webview.model.WebViewFullscreenParams
import com.ixtefen.sdk.android.webview.ui.databinding.GarenaSdkActivityWebviewBinding
import com.ixtefen.sdk.android.webview.widget.WebViewHorizontalNavigationBar
import com.ixtefen.sdk.android.webview.widget.WebViewNavigationBar
import com.ixtefen.sdk.android.webview.widget.WebViewVerticalNavigationBar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@JacocoExcludeGenerated
open class WebViewActivity : AppCompatActivity(), WebViewLoadCallback, WebViewUrlCallback,
    WebViewLauncher.FullscreenWebViewOwner {

    /**
     * Assigned in onCreate only after the URL and params pass validation, so refreshNavButtonState
     * and the webview getter must not run before that point.
     */
    private lateinit var binding: GarenaSdkActivityWebviewBinding
    private lateinit var activityCompat: ActivityCompat
    /**
     * Kept only so onSaveInstanceState can write it back under KEY_TARGET.
     */
    private var targetUrl: String? = null
    /**
     * Set through setListener, and may stay null; every button handler notifies it before doing
     * its own work.
     */
    private var listener: WebViewFullscreenListener? = null
    private lateinit var params: WebViewFullscreenParams
    /**
     * The concrete type follows params.horizontalNavigationBar and must be assigned before
     * initViews, which attaches listeners to its buttons.
     */
    private lateinit var navigationBar: WebViewNavigationBar

    @JacocoExcludeGenerated
    companion object {

        /**
         * The same keys are used for the launch intent extras and the saved-state bundle, so
         * onCreate can read either source the same way.
         */
        private const val KEY_TARGET = "extra_target_key"

        private const val KEY_PARAMS = "extra_params"

        /**
         * Names the extra in the result intent that carries an MSDKError back to the caller.
         */
        private const val KEY_ERROR = "extra_error"

        private fun obtainIntent(
            targetUrl: String,
            context: Context,
            params: WebViewFullscreenParams
        ): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra(KEY_TARGET, targetUrl)
                putExtra(KEY_PARAMS, params)
                // Starting an activity from a non-Activity context, such as an application
                // context, needs FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }

        fun start(
            context: Context,
            targetUrl: String,
            params: WebViewFullscreenParams = WebViewFullscreenParams(),
            launcher: ActivityResultCallback<ActivityResult>? = null
        ): Boolean {
            val intent = obtainIntent(targetUrl, context, params)

            // A result callback works only with an Activity context; otherwise the launcher is
            // ignored and the activity is started without a result.
            return if (launcher != null && context is Activity) {
                // Returns true only when registration yields Result.Success.
                ActivityCompat.registerForActivityResult(context, intent, launcher) is Result.Success
            } else {
                context.startActivitySafely(intent)
            }
        }

        @Suppress("DEPRECATION")
        fun getError(result: ActivityResult): MSDKError? {
            val intent = result.data
            return intent?.run {
                // On Android 13 and above the typed overload is used; older versions use the
                // deprecated untyped call with a safe cast, which gives null on a type mismatch.
                if (BuildEnv.Version.isAndroid13orAbove()) {
                    getSerializableExtra(KEY_ERROR, MSDKError::class.java)
                } else {
                    getSerializableExtra(KEY_ERROR) as? MSDKError
                }
            }
        }
    }

    /**
     * With no error the result has no data intent, so getError returns null for it.
     */
    private fun finishWithResult(resultCode: Int, error: MSDKError? = null) {
        val resultIntent = error?.let {
            Intent().putExtra(KEY_ERROR, it)
        }
        activityCompat.finish(result = ActivityResult(resultCode, resultIntent))
    }

    // region - UI
    private fun initViews(binding: GarenaSdkActivityWebviewBinding) {
        // Close button
        navigationBar.closeButton.setOnClickListener {
            listener?.onCloseButtonClick()
            // Closing by the button counts as RESULT_OK with no error.
            finishWithResult(Activity.RESULT_OK)
        }

        // Go back button
        navigationBar.goBackButton.setOnClickListener {
            listener?.onGoBackButtonClick()
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            }
        }

        // Go forward button
        navigationBar.goForwardButton.setOnClickListener {
            listener?.onGoForwardButtonClick()
            if (binding.webView.canGoForward()) {
                binding.webView.goForward()
            }
        }

        // Refresh button
        navigationBar.refreshButton.setOnClickListener {
            listener?.onRefreshButtonClick()
            binding.webView.reload()
        }

        // Open in browser button
        navigationBar.openInBrowserButton.setOnClickListener {
            listener?.onOpenInBrowserButtonClick()
            val url = binding.webView.url
            // The URL is null before any page has loaded, so an empty string is passed in that
            // case.
            binding.webView.loadUrlByExternalBrowser(url.orEmpty())
        }

        // Sets the initial enabled state; both buttons start disabled while the history is empty.
        refreshNavButtonState()
    }

    private fun refreshNavButtonState() {
        navigationBar.run {
            goBackButton.isEnabled = binding.webView.canGoBack()
            goForwardButton.isEnabled = binding.webView.canGoForward()
        }
    }

    private fun setupNavigationBar() {
        val webView = binding.webView
        // In non-overlay mode the web view is laid out beside the bar; in overlay mode its rules
        // stay as they are and the bar draws on top of it.
        if (params.horizontalNavigationBar) {
            // Horizontal Floating UI
            if (params.overlayNavigationBar) {
                // Overlay navigation bar
                navigationBar.root.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.navigation_bar_overlay
                    )
                )
            } else {
                // Non-overlay navigation bar
                val lp = webView.layoutParams as? RelativeLayout.LayoutParams
                // Placing the web view above the bar keeps the bar from covering page content.
                lp?.addRule(RelativeLayout.ABOVE, R.id.navigation_bar)
                webView.layoutParams = lp

                navigationBar.root.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.navigation_bar_non_overlay
                    )
                )
            }
        } else {
            // Vertical Floating UI
            val lp = webView.layoutParams as? RelativeLayout.LayoutParams
            // The vertical bar always sits at the end side, and the web view is laid out before
            // it.
            lp?.addRule(RelativeLayout.START_OF, R.id.navigation_bar)
            webView.layoutParams = lp

            navigationBar.root.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.navigation_bar_non_overlay
                )
            )

            // Inset padding is applied only for the vertical bar in landscape, where cutouts and
            // gesture areas sit at the left and right edges.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Apply horizontal inset padding in landscape mode
                ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
                    val bSide = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    val camSpaces = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
                    val dSide = insets.getInsets(WindowInsetsCompat.Type.systemGestures())
                    // Takes the widest of the three inset kinds per side; for example, bars 0,
                    // cutout 80 and gestures 48 give a left padding of 80.
                    val left = maxOf(bSide.left, camSpaces.left, dSide.left)
                    val right = maxOf(bSide.right, camSpaces.right, dSide.right)
                    // Only left and right change; the top and bottom padding are kept.
                    v.setPadding(left, v.paddingTop, right, v.paddingBottom)
                    insets
                }
                // Asks for a fresh inset pass so the listener runs even when insets were already
                // dispatched.
                ViewCompat.requestApplyInsets(binding.root)
            }
        }

        // This button is shown or hidden in both bar orientations.
        navigationBar.openInBrowserButton.visibility =
            if (params.shouldDisplayNavigationIcon) View.VISIBLE else View.GONE
    }

    private fun setupSystemBar() {
        WindowCompat.getInsetsController(window, window.decorView).run {
            // Sets the behavior before hiding anything, so bars hidden here follow the configured
            // reveal behavior.
            systemBarsBehavior = params.systemBarConfig.behavior.value

            if (params.systemBarConfig.hideStatusBar) {
                hide(WindowInsetsCompat.Type.statusBars())
            }
            if (params.systemBarConfig.hideNavigationBar) {
                hide(WindowInsetsCompat.Type.navigationBars())
            }
        }
    }

    /**
     * A back press walks the page history first and closes the activity only when no history is
     * left.
     */
    private fun webViewNavBack() {
        binding.webView.run {
            if (canGoBack()) {
                goBack()
            } else {
                finishWithResult(Activity.RESULT_OK)
            }
        }
    }
    // endregion - UI

    // region - Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before validation, because an early exit still finishes through activityCompat.
        activityCompat = ActivityCompat(this)

        val url: String?
        val params: WebViewFullscreenParams?
        @Suppress("DEPRECATION")
        if (savedInstanceState != null) {
            // A saved-state bundle takes precedence over the intent, so a recreated activity
            // restores what it last saved.
            url = savedInstanceState.getString(KEY_TARGET)
            params = if (BuildEnv.Version.isAndroid13orAbove()) {
                savedInstanceState.getParcelable(
                    KEY_PARAMS,
                    WebViewFullscreenParams::class.java
                )
            } else {
                savedInstanceState.getParcelable<Parcelable>(KEY_PARAMS) as? WebViewFullscreenParams
            }
        } else {
            url = intent.getStringExtra(KEY_TARGET)
            params = if (BuildEnv.Version.isAndroid13orAbove()) {
                intent.getParcelableExtra(
                    KEY_PARAMS,
                    WebViewFullscreenParams::class.java
                )
            } else {
                intent.getParcelableExtra<Parcelable?>(KEY_PARAMS) as? WebViewFullscreenParams
            }
        }

        // On either early return, binding, params and navigationBar stay uninitialized, which
        // onSaveInstanceState allows for.
        if (url.isNullOrEmpty()) {
            finishWithResult(
                Activity.RESULT_CANCELED,
                CommonError.INVALID_PARAMETERS.withCauseMessage("The target URL cannot be null or empty"
                )
            )
            return
        }

        if (params == null) {
            finishWithResult(
                Activity.RESULT_CANCELED,
                CommonError.INVALID_PARAMETERS.withCauseMessage("The config cannot be null")
            )
            return
        }

        this.targetUrl = url
        this.params = params

        // Initialize view binding and navigation bar
        GarenaSdkActivityWebviewBinding.inflate(layoutInflater).also {
            binding = it

            // Init navigation bar
            navigationBar = if (params.horizontalNavigationBar) {
                // The bar is built from the inflated root before setContentView, so the listeners
                // and layout changes apply to the same view tree.
                WebViewHorizontalNavigationBar(this, it.root)
            } else {
                WebViewVerticalNavigationBar(this, it.root)
            }

            setContentView(it.root)

            // Init views
            initViews(it)

            // Init webview
            with(it.webView) {
                // Params are applied before the callbacks are attached and before loading starts,
                // so the first page load already uses them.
                params.applyTo(this)
                interactionCallback = (WebViewInteraction(this@WebViewActivity))
                loadCallback = (this@WebViewActivity)

                // Start loading url
                loadUrl(url)
            }
        }

        // Init back event
        onBackPressed {
            // Registered after the binding exists, because webViewNavBack reads binding.webView.
            webViewNavBack()
        }

        // Setup navigation bar
        setupNavigationBar()

        // Setup fullscreen
        setupSystemBar()
    }

    override val webview: InternalWebView
        get() = binding.webView

    /**
     * The button state is refreshed on page finish and also at 100 percent progress, so both
     * signals update it.
     */
    override fun onPageFinished(webView: WebView, url: String) {
        refreshNavButtonState()
        // Pause video if auto play is not allowed
        if (!params.autoPlayMedia) {
            // Runs after the page finishes because pausing needs media that already exists on the
            // page.
            binding.webView.pauseVideo()
        }
    }

    override fun onProgressChanged(webView: WebView, progress: Int) {
        // Intermediate progress values are ignored; only a complete load refreshes the buttons.
        if (progress == 100) {
            refreshNavButtonState()
        }
    }

    override fun onReceiveError(webView: WebView, errorCode: Int, description: String, failingUrl: String) {
        // Main.immediate runs the refresh inline when already on the main thread and otherwise
        // dispatches it there, since the buttons must be changed on the main thread.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            refreshNavButtonState()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        targetUrl?.let {
            outState.putString(KEY_TARGET, it)
        }
        // This check is needed because an early finish in onCreate leaves params unassigned;
        // reading it then would throw.
        if (::params.isInitialized) {
            outState.putParcelable(KEY_PARAMS, params)
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the button notifications.
     */
    override fun setListener(listener: WebViewFullscreenListener?) {
        this.listener = listener
    }
    // endregion - Override

    private val urlLoader = WebViewUrlLoader()
    /**
     * Delegates the decision to a WebViewUrlLoader that this activity holds for its whole
     * lifetime.
     */
    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        return urlLoader.shouldOverrideUrlLoading(webView, url)
    }
}
