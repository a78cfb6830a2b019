/*
 * Runs a web sign-in inside a full-screen activity and returns the outcome to the launching caller
 * as the activity result. onCreate reads the login params and auth config from the launch intent
 * and sets up the WebView. The WebView client's callback sends redirect URLs to
 * LoginWebRedirectUriParser and sends load errors to onResult, and then the built auth URL is
 * loaded. onResult puts either a token or an error into the result intent and finishes. The
 * companion's handleActivityResult is the caller-side counterpart and reads those same extra keys
 * back into a Result, so the key strings on both sides must match.
 */
package com.ixtefen.sdk.android.login.web.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.loadUrlWithAutoSwitch
import com.ixtefen.sdk.android.exts.openExternalBrowser
import com.ixtefen.sdk.android.exts.requestActionBarOverlay
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.unwrap
import com.ixtefen.sdk.android.login.web.LoginWebRedirectUriParser
import com.ixtefen.sdk.android.login.web.databinding.ActivityLoginWebAuthBinding
import com.ixtefen.sdk.android.login.web.model.WebAuthConfig
import com.ixtefen.sdk.android.login.web.model.WebLoginParams
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@JacocoExcludeGenerated
internal open class LoginWebAuthActivity : AppCompatActivity() {

    @JacocoExcludeGenerated
    companion object {

        internal const val EXTRA_AUTH_CONFIG_KEY = "EXTRA_AUTH_CONFIG_KEY"
        internal const val EXTRA_ENABLE_BACK_BUTTON = "EXTRA_ENABLE_BACK_BUTTON"
        internal const val EXTRA_ENABLE_CLOSE_BUTTON = "EXTRA_ENABLE_CLOSE_BUTTON"

        /**
         * Decodes what onResult wrote. RESULT_OK with no readable AuthToken under the token key
         * becomes INVALID_TOKEN. Any other code falls back to USER_CANCELLED when no MSDKError is
         * attached. For example, the close button finishes without setResult, which gives
         * RESULT_CANCELED and null data, so the result is USER_CANCELLED.
         */
        fun handleActivityResult(activityResult: ActivityResult): Result<AuthToken> {
            return if (activityResult.resultCode == Activity.RESULT_OK) {
                // The typed getSerializableExtra overload exists only from API 33. Older versions
                // use the deprecated untyped call with a safe cast, so a value of the wrong type
                // becomes null instead of throwing.
                val result = if (BuildEnv.Version.isAndroid13orAbove()) {
                    activityResult.data?.getSerializableExtra("RESULT_TOKEN_KEY", AuthToken::class.java)
                } else {
                    @Suppress("deprecation")
                    activityResult.data?.getSerializableExtra("RESULT_TOKEN_KEY") as? AuthToken
                }

                if (result != null) {
                    Result.Success(result)
                } else {
                    Result.Failure(LoginError.INVALID_TOKEN)
                }
            } else {
                val error = if (BuildEnv.Version.isAndroid13orAbove()) {
                    activityResult.data?.getSerializableExtra("RESULT_ERROR", MSDKError::class.java)
                } else {
                    @Suppress("deprecation")
                    activityResult.data?.getSerializableExtra("RESULT_ERROR") as? MSDKError
                } ?: CommonError.USER_CANCELLED
                Result.Failure(error)
            }
        }
    }

    /**
     * Initialized only after both intent extras pass the check in onCreate; on the early-return
     * path it is never set.
     */
    private lateinit var binding: ActivityLoginWebAuthBinding

    /**
     * Assigned only once the extras are valid; on the INVALID_PARAMETERS path it stays null.
     */
    private var webAuthConfig: WebAuthConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // Requested before super.onCreate and setContentView, because window features have to be
        // requested before any content is added.
        requestActionBarOverlay()

        super.onCreate(savedInstanceState)

        val loginParams = if (BuildEnv.Version.isAndroid13orAbove()) {
            intent.getParcelableExtra(
                "EXTRA_LOGIN_PARAMS_KEY",
                LoginParams::class.java,
            )
        } else {
            @Suppress("deprecation")
            intent.getParcelableExtra<Parcelable>("EXTRA_LOGIN_PARAMS_KEY") as? LoginParams
        }

        val webAuthConfig = if (BuildEnv.Version.isAndroid13orAbove()) {
            intent.getParcelableExtra(
                EXTRA_AUTH_CONFIG_KEY,
                WebAuthConfig::class.java,
            )
        } else {
            @Suppress("deprecation")
            intent.getParcelableExtra<Parcelable>(EXTRA_AUTH_CONFIG_KEY) as? WebAuthConfig
        }

        // A missing or wrongly typed extra reports INVALID_PARAMETERS and returns before any view
        // is inflated, since onResult already finishes the activity.
        if (loginParams == null || webAuthConfig == null) {
            onResult(Result.Failure(CommonError.INVALID_PARAMETERS))
            return
        }

        this.webAuthConfig = webAuthConfig
        val platformType = loginParams.platformType

        binding = ActivityLoginWebAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.run {
            // back
            tvBack.visibility = if (intent.getBooleanExtra(EXTRA_ENABLE_BACK_BUTTON, false)) View.VISIBLE else View.GONE
            // Goes through the back dispatcher rather than finish(), so any registered back
            // handling runs first.
            tvBack.setOnClickListener {
                onBackPressedDispatcher.onBackPressed()
            }

            // close
            tvClose.visibility = if (intent.getBooleanExtra(EXTRA_ENABLE_CLOSE_BUTTON, false)) View.VISIBLE else View.GONE
            // Finishing without setResult leaves RESULT_CANCELED with no data, which
            // handleActivityResult maps to USER_CANCELLED.
            tvClose.setOnClickListener {
                finish()
            }

            // toolbar title
            val title = retrieveTitle(loginParams)
            // A null or empty page title hides the action bar entirely instead of showing a blank
            // bar.
            if (title != null && title.isNotEmpty()) {
                setTitle(title)
            } else {
                supportActionBar?.hide()
            }

            // webview

            val webView = webview
            // Cache and cookies are cleared before the first load, so the sign-in page does not
            // start with state left from earlier sessions.
            webView.clearCache(true)
            CookieManagerCompat.removeAllCookies()

            webView.interceptBackPressed(true)

            // The WebView does not handle downloads itself; the URL is handed to an external
            // browser in a new task.
            webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
                this@LoginWebAuthActivity.openExternalBrowser(url, Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            webView.settings.setBuiltInZoomControls(true)

            webView.setWebViewClient(
                buildWebViewClient(
                    webAuthConfig,
                    object : LoginWebViewClient.Callback {

                        // platformType is captured from loginParams when the client is built and
                        // is passed to the parser for every redirect.
                        override fun handleRedirectUri(url: String) {
                            handleRedirectUri(url, platformType)
                        }

                        override fun onReceivedError(error: MSDKError) {
                            onResult(Result.Failure(error))
                        }
                    },
                ),
            )

            // Launch URL loading after webview settings are configured.
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                // The auth URL is built and loaded only after all WebView settings above are in
                // place. Only a failed load ends the flow here; on success the page drives the
                // rest through the client callbacks.
                val authUrl = webAuthConfig.buildAuthUrl(loginParams)
                val result = webView.loadUrlWithAutoSwitch(authUrl)
                if (result is Result.Failure) {
                    onResult(result)
                }
            }
        }
    }

    private fun retrieveTitle(loginParams: LoginParams): String? {
        // Only params that unwrap to WebLoginParams carry a page title; every other type gives
        // null, which hides the bar.
        return when (val params = loginParams.unwrap()) {
            is WebLoginParams -> params.pageTitle
            else -> null
        }
    }

    /**
     * Open so subclasses can supply a different client; the default just wires the config and
     * callback together.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun buildWebViewClient(
        webAuthConfig: WebAuthConfig,
        callback: LoginWebViewClient.Callback,
    ): LoginWebViewClient {
        return LoginWebViewClient(
            webAuthConfig = webAuthConfig,
            callback = callback,
        )
    }

    private fun handleRedirectUri(redirectUri: String, platformType: Int) {
        // A fresh parser is made for each redirect and bound to lifecycleScope, so its work is
        // tied to this activity's lifecycle; whatever it returns ends the activity through
        // onResult.
        LoginWebRedirectUriParser(lifecycleScope).getToken(
            url = redirectUri,
            platformType = platformType,
        ) { result ->
            onResult(result)
        }
    }

    protected fun onResult(result: Result<AuthToken>) {
        val intent = Intent().apply {
            when (result) {
                is Result.Success -> {
                    // Stored as Serializable because handleActivityResult reads it back with
                    // getSerializableExtra as AuthToken.
                    putExtra("RESULT_TOKEN_KEY", result.data as Serializable)
                }
                is Result.Failure -> {
                    putExtra("RESULT_ERROR", result.error)
                }
            }
        }
        // Failures still use RESULT_CANCELED, but the attached error lets the caller see the
        // specific cause instead of the USER_CANCELLED fallback.
        val resultCode = when (result) {
            is Result.Failure -> RESULT_CANCELED
            else -> RESULT_OK
        }
        setResult(resultCode, intent)
        finish()
    }
}
